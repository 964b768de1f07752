/*
 * Drives a RecyclerView feed in which position 0 is a header with a title and avatar, and each
 * later position shows one post from communities, shifted down by one. A post row binds the
 * author, a photo grid, the relative time, the praise names and a nested ListView of comments
 * through CommentAdapter. It also wires popups for deleting the post, deleting or copying a
 * comment, liking and commenting. Each action sends a GET through the shared ApiClient. Post and
 * comment deletes change local state only in the reply callback, while like and comment change the
 * screen before the request is sent. Every row reuses the single comment input layout passed in by
 * the caller.
 */
package com.demo.app.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.demo.app.bean.CommentInfo.CommentInfoList.CommentModel;
import com.demo.app.bean.CommunityInfo.CommunityInfoList.CommunityModel;
import com.demo.app.bean.UserInfo.UserInfoModel;
import com.demo.app.common.ApiClient;
import com.demo.app.common.DateUtils;
import com.demo.app.common.PopupHelper;
import com.demo.app.common.StringUtils;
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

public final class CommunityAdapter extends RecyclerView.Adapter {

    protected LayoutInflater inflater;
    /**
     * Set directly by callers. A null or empty list makes the whole feed empty, header included.
     */
    public List<CommunityModel> communities;
    Context context;
    /**
     * Input bar owned by the hosting screen. Each comment action rebinds its submit button to the
     * row that opened it.
     */
    LinearLayout commentInputLayout;
    ApiClient dataLoader;
    UserInfoModel userInfo;


    /**
     * View-type codes. getItemViewType returns typeHeader only for position 0.
     */
    private int typeItem = 1;
    private int typeHeader = 0;

    private View headerView;
    private String headerTitle;
    private String headerImageUrl;


    public final class CommunityViewHolder extends RecyclerView.ViewHolder {
        NineGridTestLayout nineGridView;
        TextView userNameView;
        ImageView userPicView;
        TextView userLogView;
        TextView addTimeView;

        TextView deleteView;
        LinearLayout commentMask;
        ListView commentListView;
        TextView praiseView;

        ImageButton moreButton;

        CommentAdapter commentAdapter;

        TextView headerNameView;
        ImageView headerImageView;

        public CommunityViewHolder(View itemView) {
            super(itemView);

            nineGridView = (NineGridTestLayout) itemView.findViewById(R.id.layout_nine_grid);
            userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            userPicView = (ImageView) itemView.findViewById(R.id.iv_user_pic);

            userLogView = (TextView) itemView.findViewById(R.id.tv_user_log);
            addTimeView = (TextView) itemView.findViewById(R.id.tv_addtime);

            //自用
            deleteView = (TextView) itemView.findViewById(R.id.tv_msg_del);

            //评论相关
            commentMask = (LinearLayout) itemView.findViewById(R.id.ll_comment_mask);
            commentListView = (ListView) itemView.findViewById(R.id.lv_comment);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
            moreButton = (ImageButton) itemView.findViewById(R.id.btn_comment_more);
            // The context is cast to Activity, so this adapter must be built with an Activity, or
            // the cast throws ClassCastException. The comment adapter is attached to
            // commentListView later, in onBindViewHolder.
            commentAdapter = new CommentAdapter((Activity) context);

            //头部信息
            headerNameView = (TextView) itemView.findViewById(R.id.tv_header_username);
            headerImageView = (ImageView) itemView.findViewById(R.id.tv_header_userImg);
        }

    }

    public CommunityAdapter(Context context, LinearLayout commentInputLayout, UserInfoModel userInfo,
                            String headerTitle, String headerImageUrl) {
        this.context = context;
        this.commentInputLayout = commentInputLayout;
        this.userInfo = userInfo;
        this.inflater = LayoutInflater.from(context);
        this.dataLoader = ApiClient.getInstance();

        this.headerTitle = headerTitle;
        this.headerImageUrl = headerImageUrl;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other viewType, but getItemViewType only ever yields the two codes.
        View itemView = null;
        if (viewType == typeHeader) {
            itemView = inflater.inflate(R.layout.item_community_header, parent, false);
            headerView = itemView;
        } else if (viewType == typeItem) {
            itemView = inflater.inflate(R.layout.item_nine_grid, parent, false);
        }
        return new CommunityViewHolder(itemView);
    }

    @Override
    public final int getItemCount() {
        // Example: three posts give four rows, the header plus three posts. With no posts even the
        // header is hidden.
        return (communities == null || communities.size() == 0) ? 0 : communities.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return position == 0 ? typeHeader : typeItem;
    }

    /**
     * Reads the praise text back from praiseView, so callers must set that text before calling. It
     * shows the mask, shows or hides the praise line by whether the text is empty, and then hides
     * the whole mask only when there are no comments and no praise. Example: praise "" with no
     * comments gives a GONE mask; praise "ann" with no comments leaves the mask and praise line
     * visible.
     */
    static void refreshCommentVisibility(CommunityViewHolder holder, List<CommentModel> comments) {
        String praise = holder.praiseView.getText().toString();
        holder.commentMask.setVisibility(View.VISIBLE);
        if (praise == null || praise.isEmpty()) {
            holder.praiseView.setVisibility(View.GONE);
        } else {
            holder.praiseView.setVisibility(View.VISIBLE);
        }
        if ((comments == null || comments.size() == 0) && "".equals(praise)) {
            holder.commentMask.setVisibility(View.GONE);
        }
    }

    /**
     * Percent-encodes a query value as UTF-8, so "a b" becomes "a+b". Java always supports UTF-8,
     * so the catch only turns the checked exception into an unchecked one.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Used after a comment is added or deleted. It creates and attaches an adapter only when the
     * holder has none, points it at the given list, redraws it, and then recomputes the visibility
     * of the comment area.
     */
    private void updateCommentAdapter(CommunityViewHolder viewHolder, List comments) {
        if (viewHolder.commentAdapter == null) {
            viewHolder.commentAdapter = new CommentAdapter((Activity) context);
            viewHolder.commentListView.setAdapter(viewHolder.commentAdapter);
        }
        viewHolder.commentAdapter.comments = comments;
        viewHolder.commentAdapter.notifyDataSetChanged();

        refreshCommentVisibility(viewHolder, comments);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final CommunityViewHolder viewHolder = (CommunityViewHolder) holder;

        //用户头像配置
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options.placeholder(R.drawable.teacher_logo);
        options.error(R.drawable.teacher_logo);

        if (getItemViewType(position) == typeHeader) {
            viewHolder.headerNameView.setText(headerTitle);
            Glide.with(context).load(headerImageUrl).apply(options).into(viewHolder.headerImageView);
        } else {
            // Shifted by one because position 0 is the header. Example: position 3 binds
            // communities.get(2).
            int itemPosition = position - 1;

            if (communities != null) {
                final CommunityModel model = communities.get(itemPosition);
                // Per-bind copy of the post's comments. The listeners below capture it, so delete,
                // copy and comment all act on the same list the comment adapter shows.
                final List<CommentModel> list = new ArrayList<CommentModel>();
                viewHolder.userNameView.setText(model.getUserName());
                Glide.with(context).load(model.getUserPic()).apply(options).into(viewHolder.userPicView);
                viewHolder.userLogView.setText(model.getDetail());
                if (StringUtils.isNotEmpty(model.getDetail())) {
                    viewHolder.userLogView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.userLogView.setVisibility(View.GONE);
                }
                viewHolder.addTimeView.setText(DateUtils.formatRelativeTime(model.getAddTime()));
                // The delete label shows only on the current user's own posts. The post's user
                // name must not be null here.
                if (model.getUserName().equals(userInfo.getUserName())) {
                    viewHolder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deleteView.setVisibility(View.GONE);
                }
                viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ListDialog.show(context, "", new ListDialog.ConfirmCallback() {
                            @Override
                            public final void onConfirm() {
                                // The post is removed only in the reply callback, whose content is
                                // not inspected. notifyDataSetChanged then rebinds every row,
                                // because the positions after it shift.
                                dataLoader.get("http://api.learning.example/api/Community/GetCommunityDeleteMsg?did=" + model.getId(), null, new ApiClient.StringCallback() {
                                    @Override
                                    public final void onResult(String result) {
                                        // Removing by object, not index, stays correct even if the
                                        // list changed after this row was bound.
                                        communities.remove(model);
                                        notifyDataSetChanged();
                                    }

                                });

                            }

                        });
                    }
                });
                //底部评论区域
                viewHolder.nineGridView.spacing = 8;
                viewHolder.nineGridView.setUrlList(model.getPhotos());

                // Praise is a comma-separated list of user names. It is set before
                // refreshCommentVisibility because that method reads it back from the view.
                viewHolder.praiseView.setText(model.getPraise());
                refreshCommentVisibility(viewHolder, model.comments);

                // A recycled holder may still show the previous post's comments. When this post
                // has none, the adapter is pointed at the empty list and reattached.
                if ((model.comments == null || model.comments.size() == 0) && viewHolder.commentAdapter != null) {
                    viewHolder.commentAdapter.comments = list;
                    viewHolder.commentListView.setAdapter(viewHolder.commentAdapter);
                }

                // The comments are copied into list rather than shared with model.comments, which
                // is why add and delete below update both lists.
                if (model.comments != null && model.comments.size() > 0) {
                    list.clear();
                    list.addAll(model.comments);

                    viewHolder.commentAdapter.comments = list;
                    viewHolder.commentListView.setAdapter(viewHolder.commentAdapter);
                }
                viewHolder.commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public final void onItemClick(AdapterView<?> parent, final View view, final int pos, long id) {
                        final String communityId = model.getId();
                        // pos indexes list, the same list the ListView shows, so it matches the
                        // tapped row.
                        final String commentId = list.get(pos).getCommentid();
                        final CommentModel comment = list.get(pos);
                        // Compares the tapped comment's author with the current user. The result
                        // is handed to showTipPopup.
                        boolean isOwn = userInfo.getUserName().equals(list.get(pos).getUserName());
                        PopupHelper.showTipPopup(context, view, isOwn, new PopupHelper.TipMenuListener() {
                            @Override
                            public final void onDelete() {
                                // Sends an empty uname and comment with action=minus. On reply the
                                // comment is removed by identity from both the model and the shown
                                // list, and then the comment area is refreshed.
                                dataLoader.get("http://api.learning.example/api/Community/GetCommunityComment?did=" + communityId + "&cid=" + commentId + "&uname=&comment=&action=minus", null, new ApiClient.StringCallback() {
                                    @Override
                                    public final void onResult(String result) {
                                        model.comments.remove(comment);
                                        list.remove(comment);

                                        updateCommentAdapter(viewHolder, list);
                                    }

                                });

                            }

                            @Override
                            public final void onCopy() {
                                // Reads the comment at pos only when the copy item is chosen.
                                StringUtils.copyToClipboard(list.get(pos).getComment(), context);
                            }

                        });
                    }

                });
                viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        PopupHelper.showMorePopup(context, v, new PopupHelper.MoreMenuListener() {
                            // Switches the label to 取消 when the current user is already one of the
                            // praise names. Splitting on commas makes it a whole-name match, so
                            // "ann" does not match "anna".
                            @Override
                            public final void decorateLike(TextView like) {
                                // already liked by the current user
                                if (Arrays.asList(viewHolder.praiseView.getText().toString().split(",")).contains(userInfo.getUserName())) {
                                    like.setText("取消");
                                }
                            }

                            @Override
                            public final void onLike(TextView like) {
                                // The toggle is decided by the label: if it contains 赞, the user
                                // is appended, otherwise removed. Example: "ann" becomes "ann,bob"
                                // on like and goes back to "ann" on unlike. From empty, a like
                                // gives just "bob".
                                String praise = viewHolder.praiseView.getText().toString();
                                String action = "";
                                if (like.getText().toString().contains("赞")) {

                                    praise = praise + (praise.isEmpty() ? userInfo.getUserName() : "," + userInfo.getUserName());
                                    viewHolder.praiseView.setText(praise);
                                    action = "add";
                                    like.setText("取消");
                                } else {
                                    // Copied into an ArrayList because Arrays.asList is fixed-size
                                    // and its remove would throw UnsupportedOperationException.
                                    // remove(Object) drops only the first matching name.
                                    List<String> names = new ArrayList<String>(Arrays.asList(praise.split(",")));
                                    names.remove(userInfo.getUserName());
                                    praise = TextUtils.join(",", names);
                                    viewHolder.praiseView.setText(praise);
                                    action = "minus";
                                    like.setText("赞");
                                }
                                // Recomputed because the praise may have gone from empty to
                                // non-empty or back.
                                refreshCommentVisibility(viewHolder, model.comments);

                                // The server is told only after the screen has changed, and the
                                // reply is not inspected.
                                String url = "http://api.learning.example/api/Community/GetCommunityPraise?did=" + model.getId() + "&uname=" + encodeParam(userInfo.getUserName()) + "&action=" + action;

                                dataLoader.get(url, null, new ApiClient.StringCallback() {
                                    @Override
                                    public void onResult(String result) {

                                    }
                                });
                            }

                            @Override
                            public final void onComment() {
                                // The submit listener is replaced each time, so the comment goes
                                // to whichever row opened the input last.
                                commentInputLayout.setVisibility(View.VISIBLE);
                                commentInputLayout.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EditText editText = (EditText) commentInputLayout.findViewById(R.id.edit);
                                        // list is rebuilt from model.comments before the new
                                        // comment is appended, so each of the two lists gains it
                                        // exactly once.
                                        list.clear();

                                        if (model.comments != null)
                                            list.addAll(model.comments);
                                        CommentModel newComment = new CommentModel();
                                        newComment.username = userInfo.getUserName();
                                        newComment.comment = editText.getText().toString();

                                        list.add(newComment);

                                        if (model.comments == null)
                                            model.comments = new ArrayList<CommentModel>();

                                        model.comments.add(newComment);

                                        // The new comment is shown right away, before the request
                                        // is sent.
                                        updateCommentAdapter(viewHolder, list);
                                        dataLoader.get("http://api.learning.example/api/Community/GetCommunityComment" + "?did=" + model.getId() + "&cid=&uname=" + encodeParam(userInfo.getUserName()) + "&comment=" + encodeParam(editText.getText().toString()) + "&action=" + "add", null, new ApiClient.StringCallback() {
                                            @Override
                                            public void onResult(String result) {
                                                // The input is cleared only when the reply arrives.
                                                // JsonParser throws if the reply is not a JSON
                                                // object, and a reply without data leaves commentid
                                                // untouched.
                                                editText.setText("");
                                                // the answer carries the comment as stored, with its commentid: fill it into the one shown
                                                JsonObject answer = JsonParser.parseString(result).getAsJsonObject();
                                                if (answer.has("data")) newComment.commentid = answer.getAsJsonObject("data").get("commentid").getAsString();
                                            }
                                        });
                                        // Hidden as soon as the request is started, not when it
                                        // completes.
                                        commentInputLayout.setVisibility(View.GONE);
                                    }
                                });
                            }

                        });
                    }

                });
            }
        }

    }
}
