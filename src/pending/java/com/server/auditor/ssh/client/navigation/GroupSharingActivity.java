/*
 * Hosts the group sharing flow in a single fragment container and reports the outcome to its
 * caller as a result code. onCreate reads the group id, host id arrays and an optional host from
 * the intent, picks a view model entry point from the intent action, and passes itself as the
 * navigator. The view model can then swap in the intro, host selection, confirm, progress and
 * result fragments, show failures, and end the activity with cancelSharing or finishWithSuccess.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;

import kotlin.collections.ArraysKt;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GroupSharingActivity extends TransparentStatusBarActivity implements GroupSharingNavigator {
    public static final int $stable = 8;
    public static final Companion Companion = new Companion(null);
    /**
     * Obtained through ViewModelProvider in onCreate, so it is scoped to this activity and
     * survives configuration changes.
     */
    private GroupSharingViewModel viewModel;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Confirming the failure dialog cancels the whole flow rather than returning to an earlier
     * step.
     */
    private static final void onErrorDialogConfirmed$lambda(GroupSharingActivity groupSharingActivity, DialogInterface dialogInterface, int i10) {
        groupSharingActivity.cancelSharing();
    }

    @Override
    public void showSharingFailed(String str) {
        new MaterialAlertDialogBuilder(this).setMessage(str).setTitle(R.string.sharing_failed_dialog_message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i10) {
                GroupSharingActivity.onErrorDialogConfirmed$lambda(GroupSharingActivity.this, dialogInterface, i10);
            }
        }).show();
    }

    @Override
    public void cancelSharing() {
        // 0 is RESULT_CANCELED, the same code set at the start of onCreate.
        setResult(0);
        finish();
    }

    @Override
    public void showSharingIntroFragment() {
        // Each show method replaces whatever fragment is in the container, with fade animations;
        // commit() schedules the swap rather than running it immediately.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.sharing_fragment_container, new SharingIntroFragment()).commit();
    }

    @Override
    public void showHostSelectionFragment() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.sharing_fragment_container, new HostSelectionFragment()).commit();
    }

    @Override
    public void showSharingConfirmFragment() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.sharing_fragment_container, new SharingConfirmFragment()).commit();
    }

    @Override
    public void openLearnMoreLink(String str) {
        Uri parse = Uri.parse(getResources().getString(R.string.chain_sharing_learn_more_link));
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        // When no app can handle the link, the URL is shown as text in a dialog instead of
        // starting an activity that cannot be resolved.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            new MaterialAlertDialogBuilder(this).setTitle(R.string.message_could_not_open_browser).setMessage(parse.toString()).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    @Override
    public void showSharingProgressFragment() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.sharing_fragment_container, new SharingProgressFragment()).commit();
    }

    @Override
    public void showSharingResultFragment() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.sharing_fragment_container, new SharingResultFragment()).commit();
    }

    @Override
    public void finishWithSuccess() {
        // -1 is RESULT_OK, overriding the cancel result set in onCreate.
        setResult(-1);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Default to canceled so leaving the activity by any path other than finishWithSuccess
        // reports no success.
        setResult(0);
        this.viewModel = (GroupSharingViewModel) new ViewModelProvider(this).get(GroupSharingViewModel.class);
        setContentView(R.layout.group_sharing_activity_layout);
        // A missing group id reads as -1; missing arrays and host read as null.
        long longExtra = getIntent().getLongExtra("group_id", -1L);
        long[] longArrayExtra = getIntent().getLongArrayExtra("hosts_to_move_id_array");
        long[] longArrayExtra2 = getIntent().getLongArrayExtra("host_with_chain_id_array");
        Host host = (Host) getIntent().getParcelableExtra("creating_host_model");
        String action = getIntent().getAction();
        if (action != null) {
            // The action is matched by its hash and then confirmed with equals, so only an exact
            // string match picks a branch; a null or unknown action starts nothing.
            int hashCode = action.hashCode();
            if (hashCode != -1983374007) {
                if (hashCode != 1324805142) {
                    if (hashCode == 1433489555 && action.equals("move_chain_hosts_not_share")) {
                        // Moving without sharing needs the ids of hosts to move; without them the
                        // activity throws IllegalArgumentException.
                        if (longArrayExtra != null) {
                            GroupSharingViewModel groupSharingViewModel = this.viewModel;
                            groupSharingViewModel.createOnlyMoveHosts(this, longExtra, ArraysKt.toList(longArrayExtra));
                            return;
                        }
                        throw new IllegalArgumentException("Host id list cannot be null");
                    }
                } else if (action.equals("move_chain_hosts_and_update_shared_from_group")) {
                    if (longArrayExtra != null && longArrayExtra2 != null) {
                        GroupSharingViewModel groupSharingViewModel2 = this.viewModel;
                        // Both arrays are required; the chain host ids are passed before the ids
                        // of hosts to move, and host may be null.
                        groupSharingViewModel2.createMoveChainHostsAndUpdate(this, longExtra, ArraysKt.toList(longArrayExtra2), ArraysKt.toList(longArrayExtra), host);
                        return;
                    }
                    throw new IllegalArgumentException("Hosts id list cannot be null");
                }
            } else if (action.equals("move_group_and_share")) {
                GroupSharingViewModel groupSharingViewModel3 = this.viewModel;
                // Sharing a whole group only needs its id.
                groupSharingViewModel3.create(this, longExtra);
            }
        }
    }
}
