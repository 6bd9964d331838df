/*
 * Builds one connection-history row from one of three sources: a live ActiveConnection, a
 * HistoryApiModel, or a stored cursor row. toContentValues turns it back into columns, encrypting
 * the password with the cryptor it is given, while the Cursor constructor decrypts it with its
 * own. Most fields are final once built; only createdAt and deviceId can change later through
 * their setters.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel;

import java.util.Date;

import app.teamkey.CollectingCipherWrapper;
import app.util.DateTimeUtils;
import connection.ConnectionType;

/**
 * One connection history entry: what was connected to and when. The password is stored encrypted
 * with the local cryptor.
 */
public class LastConnectionDbModel extends SyncableModel {
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_HOST = "host";
    public static final String COLUMN_PORT = "port";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_CONNECTION_TYPE = "connection_type";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_USE_MOSH = "use_mosh";
    public static final String COLUMN_MOSH_SERVER_COMMAND = "mosh_server_command";
    public static final String COLUMN_ENVIRONMENT_VARIABLES = "environment_variables";
    public static final String COLUMN_LOCAL_PATH = "local_path";
    public static final String COLUMN_DEVICE_ID = "device_id";

    private final String title;
    private final String host;
    private final Integer port;
    private final String userName;
    private final String password;
    private final String connectionType;
    /**
     * Not final: the ActiveConnection and Cursor constructors fill it, while the HistoryApiModel
     * constructor leaves it null until setCreatedAt is called.
     */
    private String createdAt;
    private final boolean useMosh;
    private final String moshServerCommand;
    private final String environmentVariables;
    private final String localPath;
    /**
     * Stays 0 unless read from a cursor or set through setDeviceId, and 0 is then what
     * toContentValues stores.
     */
    private int deviceId;

    /**
     * The history entry of a connection opened now: its title, address and credentials of the
     * protocol it used.
     */
    public LastConnectionDbModel(ActiveConnection connection) {
        // type must not be null, since type.name() below dereferences it.
        ConnectionType type = connection.getType();
        // Port, user and password come from the Telnet properties for a Telnet connection and from
        // the SSH properties for every other type; a Telnet connection on port 23 stores 23 from
        // its Telnet properties. If the chosen properties are null all three stay null.
        ConnectionRemoteProperties remote = type == ConnectionType.telnet
                ? connection.getTelnetProperties() : connection.getSshProperties();
        SshProperties ssh = connection.getSshProperties();
        title = connection.getAlias();
        host = connection.getHost();
        port = remote != null ? remote.getPort() : null;
        userName = remote != null ? remote.getUser() : null;
        password = remote != null ? remote.getPassword() : null;
        connectionType = type.name();
        // The time is the moment of construction, formatted for display, and that formatted text
        // is what gets stored.
        createdAt = DateTimeUtils.formatDisplayDate(new Date());
        // True only when SSH properties exist, the connection is not Telnet and those properties
        // ask for mosh; a Telnet entry never records mosh even if its SSH properties do.
        useMosh = ssh != null && type != ConnectionType.telnet && ssh.isUseMosh();
        // The mosh command and environment variables are taken from the SSH properties whatever
        // the type, so a Telnet entry can still carry them.
        moshServerCommand = ssh != null ? ssh.getMoshServerCommand() : null;
        environmentVariables = ssh != null ? ssh.getEnvironmentVariables() : null;
        localPath = connection.getLocalProperties() != null ? connection.getLocalProperties().getLocalPath() : null;
    }

    /**
     * An entry of the account's synced history as another device sent it; its time, server id and
     * device are set by the caller.
     */
    public LastConnectionDbModel(HistoryApiModel model) {
        title = model.getTitle();
        host = model.getHost();
        port = model.getPort();
        userName = model.getUserName();
        password = model.getPassword();
        connectionType = model.getConnectionType();
        useMosh = model.getUseMosh();
        moshServerCommand = model.getMoshServerCommand();
        environmentVariables = model.getEnvironmentVariables();
        localPath = model.getLocalPath();
    }

    /**
     * The cryptor must not be null, since decrypt is called on it.
     */
    public LastConnectionDbModel(Cursor cursor, CollectingCipherWrapper cryptor) {
        super(cursor);
        title = getString(cursor, COLUMN_TITLE);
        host = getString(cursor, COLUMN_HOST);
        port = getNullableInt(cursor, COLUMN_PORT);
        userName = getString(cursor, COLUMN_USER_NAME);
        password = cryptor.decrypt(getString(cursor, COLUMN_PASSWORD));
        connectionType = getString(cursor, COLUMN_CONNECTION_TYPE);
        createdAt = getString(cursor, COLUMN_CREATED_AT);
        useMosh = getBoolean(cursor, COLUMN_USE_MOSH);
        moshServerCommand = getString(cursor, COLUMN_MOSH_SERVER_COMMAND);
        environmentVariables = getString(cursor, COLUMN_ENVIRONMENT_VARIABLES);
        localPath = getString(cursor, COLUMN_LOCAL_PATH);
        deviceId = getInt(cursor, COLUMN_DEVICE_ID);
    }

    public long getId() {
        return getIdInDatabase();
    }

    public String getTitle() {
        return title;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Name of a connection.ConnectionType value.
     */
    public String getConnectionType() {
        return connectionType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The server's id of the device that made the connection.
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isUseMosh() {
        return useMosh;
    }

    public String getMoshServerCommand() {
        return moshServerCommand;
    }

    public String getEnvironmentVariables() {
        return environmentVariables;
    }

    public String getLocalPath() {
        return localPath;
    }

    @Override
    public ContentValues toContentValues(CollectingCipherWrapper cryptor) {
        ContentValues values = super.toContentValues(cryptor);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_HOST, host);
        values.put(COLUMN_PORT, port);
        values.put(COLUMN_USER_NAME, userName);
        // Encrypted with the cryptor passed here, so the one later given to the Cursor constructor
        // must be able to decrypt it.
        values.put(COLUMN_PASSWORD, cryptor.encrypt(password));
        values.put(COLUMN_CONNECTION_TYPE, connectionType);
        values.put(COLUMN_CREATED_AT, createdAt);
        // use_mosh is stored as 1 or 0, and device_id below as the plain int, which is 0 when it
        // was never set.
        values.put(COLUMN_USE_MOSH, useMosh ? 1 : 0);
        values.put(COLUMN_MOSH_SERVER_COMMAND, moshServerCommand);
        values.put(COLUMN_ENVIRONMENT_VARIABLES, environmentVariables);
        values.put(COLUMN_LOCAL_PATH, localPath);
        values.put(COLUMN_DEVICE_ID, deviceId);
        return values;
    }
}
