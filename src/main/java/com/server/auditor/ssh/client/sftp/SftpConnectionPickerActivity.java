package com.server.auditor.ssh.client.sftp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import osmodel.OsModelTypeMapper;

/**
 * Picks the place a file list opens, outside the saved hosts. With the "localFromMainScreen"
 * action it offers the device's storage folders and answers 1000 with the chosen one as a local
 * host under "selected_local_host"; with "s3FromMainScreen" it lists the buckets of an AWS
 * account and answers 1002 with the chosen bucket under "selected_aws_host".
 */
public class SftpConnectionPickerActivity extends SshBaseFragmentActivity {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Host> choices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sftp_connection_picker);
        messageView = findViewById(R.id.picker_message);
        ListView listView = findViewById(R.id.picker_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        boolean isS3 = "s3FromMainScreen".equals(getIntent().getAction());
        listView.setOnItemClickListener((parent, view, position, id) -> onPicked(choices.get(position), isS3));
        View credentials = findViewById(R.id.picker_credentials);
        if (isS3) {
            setTitle(R.string.sftp_cloud_storage);
            credentials.setVisibility(View.VISIBLE);
            findViewById(R.id.picker_list_buckets).setOnClickListener(v -> listBuckets());
        } else {
            setTitle(R.string.sftp_local_storage);
            credentials.setVisibility(View.GONE);
            showLocalFolders();
        }
    }

    @Override
    protected void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    private void showLocalFolders() {
        List<Host> folders = new ArrayList<>();
        addFolder(folders, getString(R.string.sftp_app_files), getFilesDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            addFolder(folders, getString(R.string.sftp_device_storage), Environment.getExternalStorageDirectory());
        }
        showChoices(folders);
    }

    private void addFolder(List<Host> folders, String title, File folder) {
        if (folder != null && folder.isDirectory()) {
            folders.add(new Host(0, title, folder.getAbsolutePath(), OsModelTypeMapper.OsModelType.none, null, null,
                    null, new LocalProperties(folder.getAbsolutePath()), 0));
        }
    }

    private void listBuckets() {
        String accessKey = ((EditText) findViewById(R.id.picker_access_key)).getText().toString().trim();
        String secretKey = ((EditText) findViewById(R.id.picker_secret_key)).getText().toString().trim();
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
            messageView.setText(R.string.sftp_aws_keys_required);
            return;
        }
        messageView.setText(R.string.sftp_please_wait);
        executor.execute(() -> {
            try {
                AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey));
                List<Host> buckets = new ArrayList<>();
                for (Bucket bucket : client.listBuckets()) {
                    buckets.add(new Host(bucket.getName(), bucket.getName(), null));
                }
                runOnUiThread(() -> {
                    messageView.setText(buckets.isEmpty() ? getString(R.string.sftp_no_buckets) : "");
                    showChoices(buckets);
                });
            } catch (RuntimeException e) {
                runOnUiThread(() -> messageView.setText(e.getMessage()));
            }
        });
    }

    private void showChoices(List<Host> hosts) {
        choices.clear();
        choices.addAll(hosts);
        adapter.clear();
        for (Host host : hosts) {
            adapter.add(host.getHeaderText());
        }
        adapter.notifyDataSetChanged();
    }

    private void onPicked(Host host, boolean isS3) {
        Intent data = new Intent().putExtra(isS3 ? "selected_aws_host" : "selected_local_host", host);
        setResult(isS3 ? 1002 : 1000, data);
        finish();
    }
}
