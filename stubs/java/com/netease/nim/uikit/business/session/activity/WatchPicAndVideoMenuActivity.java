// Stand-in for the NetEase IM UIKit: a grid of the pictures and videos of one conversation.
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WatchPicAndVideoMenuActivity extends UI {

    private static final String EXTRA_ANCHOR = "anchor";
    private static final int LIMIT = 500;

    private final List<IMMessage> media = new ArrayList<>();
    private MediaAdapter adapter;
    private IMMessage anchor;
    private int pending;

    /** Opens the list for the anchor's conversation, up to and including the anchor. */
    public static void startActivity(Context context, IMMessage anchor) {
        Intent intent = new Intent(context, WatchPicAndVideoMenuActivity.class);
        intent.putExtra(EXTRA_ANCHOR, anchor);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_watch_media_activity);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.nim_media_title;
        setToolBar(R.id.nim_toolbar, options);

        GridView grid = findView(R.id.nim_media_grid);
        adapter = new MediaAdapter();
        grid.setAdapter(adapter);

        anchor = (IMMessage) getIntent().getSerializableExtra(EXTRA_ANCHOR);
        if (anchor == null) {
            showEmpty();
            return;
        }
        // One past the anchor's time, so the anchor itself is among the older messages.
        IMMessage from = MessageBuilder.createEmptyMessage(anchor.getSessionId(), anchor.getSessionType(), anchor.getTime() + 1);
        query(MsgTypeEnum.image, from);
        query(MsgTypeEnum.video, from);
    }

    private void query(MsgTypeEnum type, IMMessage from) {
        pending++;
        NIMClient.getService(MsgService.class).queryMessageListByType(type, from, LIMIT)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        if (isDestroyedCompatible()) {
                            return;
                        }
                        if (result != null) {
                            media.addAll(result);
                        }
                        if (--pending == 0) {
                            Collections.sort(media, new Comparator<IMMessage>() {
                                @Override
                                public int compare(IMMessage a, IMMessage b) {
                                    return Long.compare(b.getTime(), a.getTime());
                                }
                            });
                            adapter.notifyDataSetChanged();
                            showEmpty();
                        }
                    }
                });
    }

    private void showEmpty() {
        findViewById(R.id.nim_media_empty).setVisibility(media.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public Object getItem(int position) {
            return media.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(WatchPicAndVideoMenuActivity.this);
                int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Messages carry no files in the stand-in: each shows the mark of its type.
            IMMessage m = media.get(position);
            image.setImageResource(m.getMsgType() == MsgTypeEnum.video ? R.drawable.nim_media_video : R.drawable.nim_media_picture);
            return image;
        }
    }
}
