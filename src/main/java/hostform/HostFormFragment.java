package hostform;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.connections.Connection;

import app.di.DependencyContainer;
import contracts.ProxyEditorContract;

/**
 * A form of a host's alias and address. The connection passed through HostFormArguments fills the
 * form; saving writes the stored host, or adds a host when the connection is not stored.
 */
public abstract class HostFormFragment extends Fragment implements ProxyEditorContract {

    private Connection connection;
    private EditText aliasInput;
    private EditText addressInput;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            connection = getArguments().getParcelable(HostFormArguments.KEY_CONNECTION);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.host_form, container, false);
        aliasInput = view.findViewById(R.id.host_form_alias);
        addressInput = view.findViewById(R.id.host_form_address);
        if (connection != null && savedInstanceState == null) {
            aliasInput.setText(connection.getAlias());
            addressInput.setText(connection.getHost());
        }
        view.findViewById(R.id.host_form_save).setOnClickListener(v -> save());
        return view;
    }

    @Override
    public void onDestroyView() {
        aliasInput = null;
        addressInput = null;
        super.onDestroyView();
    }

    private void save() {
        String address = addressInput.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            addressInput.setError(getString(R.string.host_form_empty_address));
            return;
        }
        String alias = aliasInput.getText().toString().trim();
        HostsDBAdapter hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        HostDBModel host = connection != null && connection.getId() > 0
                ? hostsDbAdapter.getItemByLocalId(connection.getId()) : null;
        if (host != null) {
            host.setTitle(alias);
            host.setAddress(address);
            hostsDbAdapter.editByLocalId(host.getIdInDatabase(), host);
        } else {
            hostsDbAdapter.add(new HostDBModel(alias, address));
        }
        getParentFragmentManager().popBackStack();
    }
}
