/*
 * Updates the selection status of the VodKind that a view is bound to through its R.id.vh_data
 * tag; a null view, a missing tag or a tag of another type changes nothing.
 */
package com.vod.helpers;

import android.view.View;

import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodKind;

public final class ViewHolderHelper {
    private ViewHolderHelper() {
    }

    /** Sets the status of the kind that the view is bound to (its R.id.vh_data tag), if any. */
    public static void changeKindStatusForViewTag(View view, int status) {
        Object kind = view == null ? null : view.getTag(R.id.vh_data);
        if (kind instanceof VodKind) {
            ((VodKind) kind).setStatus(status);
        }
    }
}
