/*
 * Filters groups down to those that an EncryptionFilter, built from the shared Preferences
 * instance, lets be modified given each group's encryptedWith value. The input order is kept and a
 * new list is returned. Every element must be a GroupDBModel.
 */
package app.hosts;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.ArrayList;
import java.util.List;

import vault.EncryptionFilter;
import settings.Preferences;

import kotlin.jvm.internal.Intrinsics;

public final class GroupFilter {
    public final List filterGroupsByEncryption(List preFilterList) {
        Intrinsics.checkNotNullParameter(preFilterList, "preFilterList");
        EncryptionFilter filter = new EncryptionFilter(Preferences.getInstance());
        ArrayList list = new ArrayList();
        for (Object obj : preFilterList) {
            GroupDBModel groupDBModel = (GroupDBModel) obj;
            if (filter.canModify(groupDBModel.getEncryptedWith())) {
                list.add(obj);
            }
        }
        return list;
    }

}
