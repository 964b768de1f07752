/*
 * Closes the given MsgDetailActivity when a view whose id is iv_backlist is clicked; clicks from
 * views with any other id do nothing.
 */
package com.demo.app.ui;

import android.view.View;

import com.sjin.sign.demo.R;

final class BackClickListener implements View.OnClickListener {
    final MsgDetailActivity detailActivity;

    BackClickListener(MsgDetailActivity activity) {
        this.detailActivity=activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_backlist:
                detailActivity.finish();
                break;
            default:
                break;
        }
    }
}
