/*
 * Builds the navigation action from the credentials screen to pelnoDexList. The buckets travel as
 * a Parcelable array under bucketsArray, the key that AwsBucketsListArgs.fromBundle reads.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.HostBucketWrapper;

/**
 * Ways out of the key form: to the list of the account's buckets.
 */
public final class AwsEnterCredentialsScreenDirections {

    private AwsEnterCredentialsScreenDirections() {
    }

    public static NavDirections actionAwsEnterCredentialsToPelnoDexList(HostBucketWrapper[] bucketsArray) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_awsEnterCredentials_to_pelnoDexList;
            }

            @Override
            public Bundle getArguments() {
                // A new Bundle is built on each getArguments call.
                Bundle arguments = new Bundle();
                arguments.putParcelableArray("bucketsArray", bucketsArray);
                return arguments;
            }
        };
    }
}
