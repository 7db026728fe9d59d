/*
 * Lists the signed-in user's teams of one type, chosen by an int extra, and opens a team's
 * conversation on tap. onCreate sets up the toolbar, the adapter and the empty view, then asks the
 * IM team service for the full team list. The callback filters that list into the shared teams
 * list, which the inner adapter and the click handler both read by position.
 */
package com.vallevia.idealschool.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.session.SessionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表: the signed-in user's teams of one kind; a tap opens the team's conversation.
 */
public class TeamListActivity extends UI implements AdapterView.OnItemClickListener {

    /**
     * Extra key under which start passes the team item type.
     */
    private static final String EXTRA_DATA_ITEM_TYPES = "EXTRA_DATA_ITEM_TYPES";

    /**
     * Item type of the advanced teams (the contacts tab's group chats row).
     */
    public static final int ADVANCED_TEAM = 131074;

    /**
     * ADVANCED_TEAM selects advanced teams; any other value selects normal teams.
     */
    private int itemType;

    /**
     * Filled only in the query callback on the main thread. The adapter counts and binds from it,
     * and clicks index into it.
     */
    private final List<Team> teams = new ArrayList<>();

    private TeamAdapter adapter;

    private TextView emptyView;

    public static void start(Context context, int teamItemTypes) {
        Intent intent = new Intent(context, TeamListActivity.class);
        // CLEAR_TOP brings an existing instance to the front instead of stacking a second list.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_DATA_ITEM_TYPES, teamItemTypes);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_list_activity);

        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.team_list_title;
        setToolBar(R.id.toolbar, options);

        // Without the extra, the list defaults to advanced teams.
        itemType = getIntent().getIntExtra(EXTRA_DATA_ITEM_TYPES, ADVANCED_TEAM);
        emptyView = findView(R.id.team_list_empty);
        ListView listView = findView(R.id.team_list);
        adapter = new TeamAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadTeams();
    }

    private void loadTeams() {
        final TeamTypeEnum type = itemType == ADVANCED_TEAM ? TeamTypeEnum.Advanced : TeamTypeEnum.Normal;
        NIMClient.getService(TeamService.class).queryTeamList().setCallback(new RequestCallbackWrapper<List<Team>>() {
            @Override
            public void onResult(int code, List<Team> result, Throwable exception) {
                // The query can finish after the activity is gone, so the views are not touched
                // then.
                if (isDestroyedCompatible()) {
                    return;
                }
                // Clearing before the success check means a failed query shows an empty list with
                // the empty view.
                teams.clear();
                if (code == ResponseCode.RES_SUCCESS && result != null) {
                    for (Team team : result) {
                        // queryTeamList returns every type, so teams of the other type, and teams
                        // the user is no longer in, are dropped here.
                        if (team.getType() == type && team.isMyTeam()) {
                            teams.add(team);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(teams.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SessionHelper.startTeamSession(this, teams.get(position).getId());
    }

    private class TeamAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return teams.size();
        }

        @Override
        public Object getItem(int position) {
            return teams.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since rows have no stable ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when there is no recycled row. The name is rebound on every call
                // because a recycled row still shows another team's name.
                convertView = LayoutInflater.from(TeamListActivity.this).inflate(R.layout.team_list_activity_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.team_list_item_name)).setText(teams.get(position).getName());
            return convertView;
        }
    }
}
