/*
 * Defines the schema of the local SQLite database and creates it. Each table's statement joins the
 * shared sync prefix to that table's own column list, taken from an insertion-ordered map. The
 * map's key set is published as TABLES, and the content provider checks every URI against it.
 * Creation and upgrade run the same loop of CREATE TABLE IF NOT EXISTS statements.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The local database. Every table starts with the local id and the sync columns that
 * SyncableModel reads: id_on_server, status, updated_at, encrypted_with and is_shared.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ssh_client.db";
    /**
     * SQLiteOpenHelper stores this number in the database file, and opening a file that holds a
     * lower number runs onUpgrade. Raising it is what makes existing installs run onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Prefixed to every table. AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. A
     * row not yet given a server id reads 0 in id_on_server. Status is NOT NULL, so comparisons
     * against it never meet NULL.
     */
    private static final String SYNC_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "id_on_server INTEGER NOT NULL DEFAULT 0, "
            + "status INTEGER NOT NULL DEFAULT 0, "
            + "updated_at TEXT, "
            + "encrypted_with INTEGER, "
            + "is_shared INTEGER NOT NULL DEFAULT 0";

    /**
     * Shared by last_connection and last_connection_cache, so the two tables always get identical
     * columns.
     */
    private static final String CONNECTION_HISTORY_COLUMNS = "title TEXT, host TEXT, port INTEGER, "
            + "user_name TEXT, password TEXT, connection_type TEXT, created_at TEXT, "
            + "use_mosh INTEGER NOT NULL DEFAULT 0, mosh_server_command TEXT, "
            + "environment_variables TEXT, local_path TEXT, device_id INTEGER NOT NULL DEFAULT 0";

    /**
     * LinkedHashMap keeps insertion order, so tables are created, and TABLES is iterated, in the
     * order listed below. It is filled only in the static block.
     */
    private static final Map<String, String> COLUMNS_BY_TABLE = new LinkedHashMap<>();

    static {
        COLUMNS_BY_TABLE.put("hosts", "title TEXT, address TEXT, os_name TEXT, group_id INTEGER, ssh_config_id INTEGER, "
                + "telnet_config_id INTEGER, local_config_id INTEGER, use_counter INTEGER NOT NULL DEFAULT 0");
        COLUMNS_BY_TABLE.put("groups", "title TEXT, parent_group_id INTEGER, ssh_config_id INTEGER, "
                + "telnet_config_id INTEGER");
        COLUMNS_BY_TABLE.put("ssh_config", "port INTEGER, identity_id INTEGER, proxy_id INTEGER, "
                + "use_mosh INTEGER NOT NULL DEFAULT 0, mosh_server_command TEXT, environment_variables TEXT, "
                + "charset TEXT, color_scheme TEXT, startup_snippet_id INTEGER, "
                + "use_agent_forwarding INTEGER NOT NULL DEFAULT 0, host_chain_id INTEGER");
        COLUMNS_BY_TABLE.put("telnet_config", "port INTEGER, identity_id INTEGER, charset TEXT, color_scheme TEXT");
        COLUMNS_BY_TABLE.put("local_config", "local_path TEXT");
        COLUMNS_BY_TABLE.put("identity", "title TEXT, username TEXT, password TEXT, "
                + "is_visible INTEGER NOT NULL DEFAULT 0, ssh_key_id INTEGER, biometric_key_id INTEGER");
        COLUMNS_BY_TABLE.put("ssh_key", "label TEXT, passphrase TEXT, private_key TEXT, public_key TEXT, "
                + "key_type TEXT, biometric_alias TEXT");
        COLUMNS_BY_TABLE.put("ssh_certificate", "material TEXT, key_id INTEGER");
        COLUMNS_BY_TABLE.put("multi_key", "name TEXT, username TEXT");
        COLUMNS_BY_TABLE.put("proxy", "type TEXT, host TEXT, port INTEGER, identity_id INTEGER");
        COLUMNS_BY_TABLE.put("known_hosts", "hostname TEXT, public_key TEXT");
        COLUMNS_BY_TABLE.put("pf_rules", "label TEXT, type TEXT, bound_address TEXT, local_port INTEGER, "
                + "host TEXT, remote_port INTEGER, host_id INTEGER");
        COLUMNS_BY_TABLE.put("snippet", "title TEXT, expression TEXT, "
                + "close_after_run_default INTEGER NOT NULL DEFAULT 0, package_id INTEGER, script_structure TEXT");
        COLUMNS_BY_TABLE.put("snippet_host", "snippet_id INTEGER, host_id INTEGER");
        COLUMNS_BY_TABLE.put("snippet_package", "label TEXT");
        COLUMNS_BY_TABLE.put("tag", "title TEXT");
        COLUMNS_BY_TABLE.put("tag_host", "tag_id INTEGER, host_id INTEGER");
        COLUMNS_BY_TABLE.put("chain_hosts", "chaining_hosts TEXT");
        COLUMNS_BY_TABLE.put("last_connection", CONNECTION_HISTORY_COLUMNS);
        COLUMNS_BY_TABLE.put("last_connection_cache", CONNECTION_HISTORY_COLUMNS);
    }

    /**
     * An unmodifiable view of the map keys, so callers can test names but cannot add tables. The
     * provider serves a table only if it has an entry above.
     */
    public static final Set<String> TABLES = Collections.unmodifiableSet(COLUMNS_BY_TABLE.keySet());

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Map.Entry<String, String> table : COLUMNS_BY_TABLE.entrySet()) {
            // Example: the tag entry yields CREATE TABLE IF NOT EXISTS tag (_id INTEGER PRIMARY
            // KEY AUTOINCREMENT, id_on_server ..., is_shared INTEGER NOT NULL DEFAULT 0, title
            // TEXT). IF NOT EXISTS lets onUpgrade rerun this loop without failing on existing
            // tables.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getKey() + " (" + SYNC_COLUMNS + ", " + table.getValue() + ")");
        }
    }

    /**
     * An existing table is skipped as a whole, so a column added to its definition above reaches
     * only tables created afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables added since the old version are created; existing tables keep their rows.
        onCreate(db);
    }
}
