/*
 * Binds a feed of community posts into RecyclerView rows and handles each row's actions by calling
 * a backend over HTTP GET. Each bind fills the author, avatar, text, relative time, photo grid and
 * a comma-separated praise line. It then wires listeners that capture that row's model and a
 * per-bind copy of its comments. Adding a comment and toggling a like change the views before the
 * request is sent, while deleting a post or a comment changes them only in the reply callback. A
 * single input bar from the host is shared by all rows, and updateCommentVisibility decides
 * whether the praise and comment area shows.
 */
package com.demo.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.demo.app.bean.CommentInfo;
import com.demo.app.bean.CommunityInfo;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.ApiClient;
import com.demo.app.common.DateUtils;
import com.demo.app.common.PopupHelper;
import com.demo.app.common.StringUtils;
import com.demo.app.ui.MyRecyclerViewExampleActivity;
import com.demo.app.widget.ListDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sjin.sign.demo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.iwf.photopicker.widget.NineGridTestLayout;

/**
 * Every row uses one view type, built from item_nine_grid, and currentUser must be non-null
 * because each bind compares user names against it.
 */
public final class CommunityAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Shared input bar holding the edit field and submit button; each row's comment action reuses
     * it and replaces its submit listener, so the last row to open it receives the submitted text.
     */
    LinearLayout inputLayout;
    protected LayoutInflater inflater;
    /**
     * Set by the host; null or empty gives zero rows, and post deletion removes entries from this
     * list directly.
     */
    public List<CommunityInfo.CommunityInfoList.CommunityModel> communities;
    UserInfo.UserInfoModel currentUser;
    /**
     * Shared client from ApiClient.getInstance(); every request here is a GET with its data in the
     * query string and null as the second argument.
     */
    ApiClient httpHelper;

    public CommunityAdapter2(Context context, LinearLayout inputLayout, UserInfo.UserInfoModel currentUser) {
        this.context = context;
        this.inputLayout = inputLayout;
        this.currentUser = currentUser;
        inflater = LayoutInflater.from(context);
        httpHelper = ApiClient.getInstance();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_nine_grid, parent, false);
        return new CommunityHolder(view);
    }

    @Override
    public final int getItemCount() {
        if (communities == null || communities.size() == 0) {
            return 0;
        } else {
            return communities.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only creates CommunityHolder instances.
        final CommunityHolder communityHolder = (CommunityHolder) viewHolder;

        if (communities != null) {
            // Every listener below captures this model, so rebinding a recycled holder replaces
            // them and its clicks act on the post now shown.
            final CommunityInfo.CommunityInfoList.CommunityModel communityModel = communities.get(position);
            communityHolder.nameText.setText(communityModel.getUserName());
            // Tapping the name or the avatar opens the same screen, passing the poster's name and
            // picture URL as extras.
            communityHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(context, MyRecyclerViewExampleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userName", communityModel.getUserName());
                    bundle.putString("userImg", communityModel.getUserPic());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            // Glide shows teacher_logo while the avatar loads and also when its URL fails.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
            options.placeholder(R.drawable.teacher_logo);
            options.error(R.drawable.teacher_logo);
            Glide.with(context).load(communityModel.getUserPic()).apply(options).into(communityHolder.avatar);
            communityHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(context, MyRecyclerViewExampleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userName", communityModel.getUserName());
                    bundle.putString("userImg", communityModel.getUserPic());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            communityHolder.logText.setText(communityModel.getDetail());

            if (StringUtils.isNotEmpty(communityModel.getDetail())) {
                communityHolder.logText.setVisibility(View.VISIBLE);
            } else {
                communityHolder.logText.setVisibility(View.GONE);
            }

            communityHolder.addTimeText.setText(DateUtils.formatRelativeTime(communityModel.getAddTime()));

            // The delete label shows only when the poster's name equals the signed-in user's name;
            // equals is called on the post's name, so that name must be non-null.
            if (communityModel.getUserName().equals(currentUser.getUserName())) {
                communityHolder.deleteText.setVisibility(View.VISIBLE);
            } else {
                communityHolder.deleteText.setVisibility(View.GONE);
            }

            communityHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The delete request is sent only from the dialog's confirm callback; on the
                    // reply the post is removed from communities by equality and the whole list is
                    // redrawn.
                    ListDialog.show(context, "", new ListDialog.ConfirmCallback() {
                        @Override
                        public final void onConfirm() {
                            httpHelper.get("http://api.backend.example/api/Community/GetCommunityDeleteMsg?did="
                                    + communityModel.getId(), null, new ApiClient.StringCallback() {
                                @Override
                                public final void onResult(String result) {
                                    communities.remove(communityModel);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            });

            communityHolder.imageGrid.spacing = 8.0F;
            communityHolder.imageGrid.setUrlList(communityModel.getPhotos());
            // The praise text must be set before updateCommentVisibility, which reads it back from
            // the TextView to decide what to show.
            communityHolder.praiseText.setText(communityModel.getPraise());
            updateCommentVisibility(communityHolder, communityModel.comments);
            // Per-bind copy of the post's comments; the comment adapter and item-click positions
            // index into this copy, so each change below updates both it and
            // communityModel.comments.
            final List<CommentInfo.CommentInfoList.CommentModel> list = new ArrayList<>();

            // With no comments the adapter is still reset to the empty copy, so a recycled holder
            // does not keep the previous post's comments.
            if (communityModel.comments == null || communityModel.comments.size() == 0) {
                if (communityHolder.commentAdapter != null) {
                    communityHolder.commentAdapter.comments = list;
                    communityHolder.commentList.setAdapter(communityHolder.commentAdapter);
                }
            }

            if (communityModel.comments != null && communityModel.comments.size() > 0) {
                list.clear();
                list.addAll(communityModel.comments);
                communityHolder.commentAdapter.comments = list;
                communityHolder.commentList.setAdapter(communityHolder.commentAdapter);
            }

            // position here is the row inside the comment ListView and shadows the post position.
            communityHolder.commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final String did = communityModel.getId();
                    final String cid = list.get(position).getCommentid();
                    final CommentInfo.CommentInfoList.CommentModel comment = list.get(position);
                    // isMe tells the tip popup whether the tapped comment was written by the
                    // signed-in user.
                    boolean isMe = currentUser.getUserName().equals(list.get(position).getUserName());

                    PopupHelper.showTipPopup(context, view, isMe, new PopupHelper.TipMenuListener() {
                        @Override
                        public final void onDelete() {
                            // Deletion sends the post id and comment id with an empty name and
                            // text and action=minus; the comment leaves the model and the copy
                            // only once the reply arrives.
                            httpHelper.get("http://api.backend.example/api/Community/GetCommunityComment?did=" + did
                                            + "&cid=" + cid + "&uname=&comment=&action=minus",
                                    null, new ApiClient.StringCallback() {
                                        @Override
                                        public final void onResult(String result) {
                                            communityModel.comments.remove(comment);
                                            list.remove(comment);

                                            // Recreates the adapter when the holder has none,
                                            // casting context to Activity as the holder
                                            // constructor does.
                                            if (communityHolder.commentAdapter == null) {
                                                communityHolder.commentAdapter = new CommentAdapter((Activity) context);
                                                communityHolder.commentList.setAdapter(communityHolder.commentAdapter);
                                            }

                                            communityHolder.commentAdapter.comments = list;
                                            communityHolder.commentAdapter.notifyDataSetChanged();
                                            // Rechecks against the copy so the comment area hides
                                            // once the last comment is gone and the praise line is
                                            // empty.
                                            updateCommentVisibility(communityHolder, list);
                                        }
                                    });
                        }

                        @Override
                        public final void onCopy() {
                            // Reads the copy at copy time, so it takes whatever comment now sits
                            // at that position.
                            StringUtils.copyToClipboard(list.get(position).getComment(), context);
                        }
                    });
                }
            });

            communityHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    PopupHelper.showMorePopup(context, v, new PopupHelper.MoreMenuListener() {
                        @Override
                        public final void onComment() {
                            // Showing the bar and replacing its submit listener ties the next
                            // submit to this post.
                            inputLayout.setVisibility(View.VISIBLE);
                            inputLayout.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    final EditText editText = (EditText) inputLayout.findViewById(R.id.edit);
                                    // The copy is rebuilt from the model first, so it matches the
                                    // post's stored comments before the new one is appended.
                                    list.clear();

                                    if (communityModel.comments != null) {
                                        list.addAll(communityModel.comments);
                                    }

                                    // The new comment carries only the name and text; its
                                    // commentid stays unset until the reply fills it in.
                                    CommentInfo.CommentInfoList.CommentModel comment = new CommentInfo.CommentInfoList.CommentModel();
                                    comment.username = currentUser.getUserName();
                                    comment.comment = editText.getText().toString();
                                    list.add(comment);

                                    // Creates the model's list on the first comment so later binds
                                    // of this post still show it.
                                    if (communityModel.comments == null) {
                                        communityModel.comments = new ArrayList<>();
                                    }

                                    communityModel.comments.add(comment);

                                    if (communityHolder.commentAdapter == null) {
                                        communityHolder.commentAdapter = new CommentAdapter((Activity) context);
                                        communityHolder.commentList.setAdapter(communityHolder.commentAdapter);
                                    }

                                    // The comment appears before the request is sent, without
                                    // waiting for the reply.
                                    communityHolder.commentAdapter.comments = list;
                                    communityHolder.commentAdapter.notifyDataSetChanged();
                                    updateCommentVisibility(communityHolder, list);
                                    // Name and text are URL-encoded, so for example the text a b&c
                                    // is sent as a+b%26c and cannot split the query string.
                                    httpHelper.get("http://api.backend.example/api/Community/GetCommunityComment?did="
                                                    + communityModel.getId() + "&cid=&uname=" + encodeParam(currentUser.getUserName())
                                                    + "&comment=" + encodeParam(editText.getText().toString()) + "&action=add",
                                            null, new ApiClient.StringCallback() {
                                                @Override
                                                public final void onResult(String result) {
                                                    // The edit field is cleared only once the reply
                                                    // arrives.
                                                    editText.setText("");
                                                    // the answer carries the comment as stored, with its commentid: fill it into the one shown
                                                    JsonObject answer = JsonParser.parseString(result).getAsJsonObject();
                                                    // A reply without a data member leaves commentid
                                                    // unset.
                                                    if (answer.has("data")) comment.commentid = answer.getAsJsonObject("data").get("commentid").getAsString();
                                                }
                                            });
                                    // The bar hides as soon as the request call returns, before
                                    // any reply.
                                    inputLayout.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public final void decorateLike(TextView like) {
                            // praiseText holds user names separated by commas; if the signed-in
                            // name is among them the label becomes 取消, otherwise it is left as the
                            // popup set it.
                            if (Arrays.asList(communityHolder.praiseText.getText().toString().split(",")).contains(currentUser.getUserName())) {
                                like.setText("取消");
                            }
                        }

                        @Override
                        public final void onLike(TextView like) {
                            String action;
                            String praise = communityHolder.praiseText.getText().toString();

                            // A label containing 赞 means not yet liked: the name is appended, with
                            // a comma unless the text was empty, so for user u2 the text u1
                            // becomes u1,u2.
                            if (like.getText().toString().contains("赞")) {
                                if (praise.isEmpty()) {
                                    praise = praise + currentUser.getUserName();
                                } else {
                                    praise = praise + "," + currentUser.getUserName();
                                }

                                communityHolder.praiseText.setText(praise);
                                action = "add";
                                like.setText("取消");
                            } else {
                                // Unliking splits on commas, removes the first equal name and
                                // rejoins, so u1,u2 becomes u1; only the TextView changes, not the
                                // model's praise value.
                                List<String> names = new ArrayList<>(Arrays.asList(praise.split(",")));
                                names.remove(currentUser.getUserName());
                                praise = TextUtils.join(",", names);
                                communityHolder.praiseText.setText(praise);
                                action = "minus";
                                like.setText("赞");
                            }

                            // Rechecks visibility because the praise text may have just become
                            // empty or non-empty.
                            updateCommentVisibility(communityHolder, communityModel.comments);
                            // The reply is ignored; the praise text already shows the change.
                            httpHelper.get("http://api.backend.example/api/Community/GetCommunityPraise?did="
                                    + communityModel.getId() + "&uname=" + encodeParam(currentUser.getUserName())
                                    + "&action=" + action, null, new ApiClient.StringCallback() {
                                @Override
                                public final void onResult(String result) {
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Every Java platform must support UTF-8, so the checked exception is rethrown unchecked
     * rather than passed to callers.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // Shows the praise line only when it has text and hides the whole comment area
    // when there are neither praises nor comments.
    static void updateCommentVisibility(CommunityHolder holder, List<CommentInfo.CommentInfoList.CommentModel> comments) {
        String praiseText = holder.praiseText.getText().toString();
        // The mask is made visible first so a recycled holder that hid it is reset; it is hidden
        // again only when the comment list is null or empty and the praise text is empty.
        holder.commentMask.setVisibility(View.VISIBLE);

        if (praiseText != null && !praiseText.isEmpty()) {
            holder.praiseText.setVisibility(View.VISIBLE);
        } else {
            holder.praiseText.setVisibility(View.GONE);
        }

        if ((comments == null || comments.size() == 0) && praiseText.isEmpty()) {
            holder.commentMask.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class, so its constructor reaches the adapter's context; each holder gets its own
     * CommentAdapter.
     */
    public final class CommunityHolder extends RecyclerView.ViewHolder {
        NineGridTestLayout imageGrid;
        TextView nameText;
        ImageView avatar;
        TextView logText;
        TextView addTimeText;
        TextView deleteText;
        LinearLayout commentMask;
        ListView commentList;
        TextView praiseText;
        ImageButton moreButton;
        CommentAdapter commentAdapter;

        public CommunityHolder(View view) {
            super(view);
            imageGrid = (NineGridTestLayout) view.findViewById(R.id.layout_nine_grid);
            nameText = (TextView) view.findViewById(R.id.tv_user_name);
            avatar = (ImageView) view.findViewById(R.id.iv_user_pic);
            logText = (TextView) view.findViewById(R.id.tv_user_log);
            addTimeText = (TextView) view.findViewById(R.id.tv_addtime);
            deleteText = (TextView) view.findViewById(R.id.tv_msg_del);
            commentMask = (LinearLayout) view.findViewById(R.id.ll_comment_mask);
            commentList = (ListView) view.findViewById(R.id.lv_comment);
            praiseText = (TextView) view.findViewById(R.id.tv_praise);
            moreButton = (ImageButton) view.findViewById(R.id.btn_comment_more);
            // context is cast to Activity, so the adapter must be built with an Activity or
            // creating a row throws ClassCastException.
            commentAdapter = new CommentAdapter((Activity) context);
        }
    }
}
