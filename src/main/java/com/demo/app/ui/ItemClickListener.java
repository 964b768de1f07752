/*
 * Opens MsgDetailActivity for a tapped row of MsgListActivity, passing that message under the
 * "MsgInfo" extra key that the detail screen reads back.
 */
package com.demo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final MsgListActivity activity;

    ItemClickListener(MsgListActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(activity,
                MsgDetailActivity.class);
        // The row position indexes messages directly, which works because the adapter rows are
        // rebuilt from messages in the same order.
        bundle.putSerializable("MsgInfo",
                activity.messages.get(position));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
