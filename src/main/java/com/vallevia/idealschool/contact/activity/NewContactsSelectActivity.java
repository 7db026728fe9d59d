/*
 * Shows one level of a school's department tree as a contact picker: sub-departments first, then
 * the people of the current department, whose details come from the NIM user service. Selection
 * state lives in the SelectArrayManager singleton rather than in the activity: the selected user
 * ids, the department map and the id that ends back navigation. Stacked instances of this screen
 * therefore share one selection, and each instance registers itself there in onCreate and
 * deregisters in onDestroy. Tapping a department row swaps currentDept and reloads the adapter,
 * which calls back into DeptContactDataProvider.provide. Back presses walk up through pid, and the
 * select button and single-choice taps hand the result back through returnSelectResult.
 */
package com.vallevia.idealschool.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;

import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.contact.model.AllSelectNode;
import com.vallevia.idealschool.contact.model.ClassNode;
import com.vallevia.idealschool.contact.model.DepartmentNode;
import com.vallevia.idealschool.contact.viewholder.AllSelectHolder;
import com.vallevia.idealschool.contact.viewholder.DepartmentNodeHolder;
import com.vallevia.idealschool.contact.viewholder.DepartmentSelectNodeHolder;
import com.vallevia.idealschool.contact.viewholder.NewContactsMultiSelectHolder;
import com.vallevia.idealschool.contact.viewholder.NewContactsSelectHolder;
import com.vallevia.idealschool.contact.viewholder.RootViewHolder;
import com.vallevia.idealschool.data.models.School;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.util.ContactHelper;
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewContactsSelectActivity extends UI implements
		AdapterView.OnItemClickListener {
	public static NewContactsSelectActivity instance;
	private School school = null;
	public ToolBarOptions toolbar;
	private String depid;
	/**
	 * Department whose children and people are listed; provide reads it on every load, so it must
	 * be set before each adapter.load call.
	 */
	private DepartmentNode currentDept = null;
	GroupStrategy groupStrategy;
	public static final String RESULT_DATA_EX = "RESULT_DATA_EX";
	/**
	 * Child department nodes of currentDept, rebuilt by provide on every load.
	 */
	private List<AbsContactItem> currentNodes = new ArrayList<AbsContactItem>();
	private ListView lvContacts = null;
	public NewContactSelectAdapter adapter = null;
	private ContactSelectActivity.Option option = null;
	private Button btnSearch;
	TextView tv_selectedCount;
	private DeptContactDataProvider provider = new DeptContactDataProvider();
	private View selectBar = null;
	private Button btnSelect = null;
	ClassNode currentClass = null;
	/**
	 * Maps select, cancel and isSelected onto SelectArrayManager state by item kind. Contact rows
	 * are matched by contact id in selectUsers, while department rows and all-select rows use the
	 * department's allSelect and allCancel. Each change redraws the list and calls onDataRefresh,
	 * which the activity overrides to update the counter.
	 */
	public static class NewContactSelectAdapter extends ContactDataAdapter {
		public NewContactSelectAdapter(Context context,
				ContactGroupStrategy groupStrategy,
				IContactDataProvider provider, ArrayList<String> disabledids) {
			super(context, groupStrategy, provider);
		}

		/**
		 * An all-select row reports the state of the department looked up by its id, so it mirrors
		 * that department's own row; a ContactItem without a contact, or any other item type,
		 * yields false.
		 */
		public boolean isSelected(AbsContactItem item) {
			if (item != null) {
				if (item instanceof ContactItem) {
					ContactItem ci = (ContactItem) item;
					if (ci.getContact() != null) {
						String itemaccount = ci.getContact().getContactId();
						return SelectArrayManager.getInstance().selectUsers
								.contains(itemaccount);
					}
				} else if (item instanceof DepartmentNode) {
					DepartmentNode dept = (DepartmentNode) item;
					return dept.isAllSelect();
				} else if (item instanceof AllSelectNode) {
					AllSelectNode allSelect = (AllSelectNode) item;
					DepartmentNode dept = SelectArrayManager.getInstance().departments
							.get(allSelect.id);
					return dept.isAllSelect();
				}
			}
			notifyDataSetChanged();
			onDataRefresh();
			return false;
		}

		/**
		 * After the state change both the redraw and onDataRefresh run, so the visible rows and
		 * the selected count stay in step.
		 */
		public final void selectItem(AbsContactItem item) {
			if (item != null) {
				if (item instanceof ContactItem) {
					ContactItem ci = (ContactItem) item;
					SelectArrayManager.getInstance().selectUsers.add(ci
							.getContact().getContactId());
				} else if (item instanceof DepartmentNode) {
					DepartmentNode dept = (DepartmentNode) item;
					dept.allSelect();
				} else if (item instanceof AllSelectNode) {
					AllSelectNode allSelect = (AllSelectNode) item;
					DepartmentNode dept = SelectArrayManager.getInstance().departments
							.get(allSelect.id);
					dept.allSelect();
				}
			}
			notifyDataSetChanged();
			onDataRefresh();
		}

		Boolean selectAll = false;

		/**
		 * Clears selectAll on every cancel, whatever the item kind, before removing the selection.
		 */
		public final void cancelItem(AbsContactItem item) {
			selectAll = false;
			if (item != null) {
				if (item instanceof ContactItem) {
					ContactItem ci = (ContactItem) item;
					SelectArrayManager.getInstance().selectUsers.remove(ci
							.getContact().getContactId());
				} else if (item instanceof DepartmentNode) {
					DepartmentNode dept = (DepartmentNode) item;
					dept.allCancel();
				} else if (item instanceof AllSelectNode) {
					AllSelectNode allSelect = (AllSelectNode) item;
					DepartmentNode dept = SelectArrayManager.getInstance().departments
							.get(allSelect.id);
					dept.allCancel();
				}
			}

			notifyDataSetChanged();
			onDataRefresh();
		}

		HashMap<String, AbsContactItem> selects = new HashMap<String, AbsContactItem>();

		/**
		 * 数据改变时的回调
		 */
		public void onDataRefresh() {

		}
	}

	/**
	 * Overwrites option.title with the stored school's name before packing it, so the first screen
	 * is titled with the school. An empty or missing depID makes onCreate fall back to the
	 * school's root department. The context must be an Activity, because it is cast in order to
	 * start the screen.
	 */
	public static void start(Context context, ContactSelectActivity.Option option, String depID) {
		Intent intent = new Intent();
		option.title = Preferences.getDSSchoolInfo().name;
		intent.putExtra("EXTRA_DATA", option);
		intent.putExtra("depid", depID);
		intent.setClass(context, NewContactsSelectActivity.class);
		((Activity) context).startActivity(intent);
	}

	/**
	 * Builds rows in this order: an all-select row and a spacer label (multi mode only), child
	 * departments, a separator, then one contact row per person. Example: two child departments
	 * and three people in multi mode give 1+1+2+1+3 = 8 rows; with no people the separator goes
	 * and 5 rows remain.
	 */
	public class DeptContactDataProvider implements IContactDataProvider {

		@Override
		public List<AbsContactItem> provide(TextQuery query) {
			List<AbsContactItem> items = new ArrayList<>();
			// The shared list is cleared first, because the same instance is refilled on every
			// load.
			currentNodes.clear();
			for (String childId : currentDept.childDeps) {
				currentNodes.add(SelectArrayManager.getInstance().departments
						.get(childId));
			}

			AllSelectNode allSelect = new AllSelectNode(currentDept.id);
			if (option.multi) {
				items.add(allSelect);
				items.add(new LabelItem(""));
			}
			items.addAll(currentNodes);
			LabelItem separator = new LabelItem("");
			if (currentNodes.size() > 0) {
				items.add(separator);
			}

			// Departments whose parent id is "1" keep the current title, and the others show their
			// own name; the change is posted through the handler so it runs on the handler's
			// looper thread.
			if (currentDept != null && !currentDept.pid.equals("1")) {
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						setTitle(currentDept.name);
					}
				});
			}
			List<AbsContactItem> personItems = new ArrayList<>();
			// Each returned NimUserInfo becomes a ContactItem built through ContactHelper; a
			// department with no people adds no contact rows.
			if (currentDept.peoples.size() > 0) {
				List<NimUserInfo> teachers = NIMClient
						.getService(UserService.class).getUserInfoList(
								currentDept.peoples);
				for (NimUserInfo userInfo : teachers) {
					IContact contact = ContactHelper
							.makeContactFromUserInfo(userInfo);
					personItems.add(new ContactItem(contact, 1));
				}
			}

			items.addAll(personItems);

			// the separator after the departments is only kept when people follow it
			if (personItems.size() == 0) {
				items.remove(separator);
			}
			SelectArrayManager.getInstance().getDepartments();
			return items;
		}
	}

	/**
	 * Department rows (type 6) return null from belongs, so they stay out of the letter groups
	 * that addABC sets up; every other item falls through to the base grouping.
	 */
	private static class GroupStrategy extends ContactGroupStrategy {
		GroupStrategy() {
			addABC(2);
		}

		@Override
		public String belongs(AbsContactItem item) {
			if (item.getItemType() == 6) {
				return null;
			} else {
				return super.belongs(item);
			}
		}
	}

	/**
	 * Prepares a pull-to-refresh header holder with the app logo and the root blue colour.
	 */
	protected void processLogic(Bundle savedInstanceState) {
		BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(
				IdealSchoolCache.getContext(), true);

		refreshViewHolder.setOriginalImage(R.drawable.default_logo2);
		refreshViewHolder.setUltimateColor(R.color.rootBlue);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: currentDept and option are resolved before the toolbar and adapter
		// use them, and the maxSelectNum check runs before the view holders are chosen from
		// option.multi.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_contacts_select);
		if (Preferences.getDSSchoolInfo() != null) {
			school = Preferences.getDSSchoolInfo();

		}

		depid = getIntent().getStringExtra("depid");
		if (depid == null || depid.length() < 1) {
			// No department id in the intent means the school's root department from preferences
			// is shown.
			depid = Preferences.getDSSchoolInfo().root_dept_id;
		}
		currentDept = SelectArrayManager.getInstance().departments.get(depid);

		option = (ContactSelectActivity.Option) getIntent().getSerializableExtra("EXTRA_DATA");
		toolbar = new NimToolBarOptions();
		toolbar.titleString = option.title;
		toolbar.isNeedNavigate = true;
		this.setToolBar(R.id.toolbar, toolbar);

		processLogic(savedInstanceState);

		parseIntentData();
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchContactActivity.start(NewContactsSelectActivity.this,
						option);
			}
		});
		tv_selectedCount = (TextView) findViewById(R.id.tv_selectedCount);
		selectBar = findViewById(R.id.select_tab_bar);

		btnSelect = (Button) findViewById(R.id.btnSelect);
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectArrayManager.getInstance().returnSelectResult(
						option.multi);
			}
		});
		lvContacts = (ListView) findViewById(R.id.group_list);
		groupStrategy = new GroupStrategy();
		// The anonymous subclass routes every selection refresh to arrangeSelected and dismisses
		// the progress dialog once loading ends. It returns null from onNonDataItems, so no extra
		// rows are added.
		adapter = new NewContactSelectAdapter(this, groupStrategy, provider,
				option.alreadySelectedAccounts) {

			@Override
			public void onDataRefresh() {
				super.onDataRefresh();
				arrangeSelected();
			}

			@Override
			protected void onPostLoad(boolean empty, String queryText,
					boolean all) {
				DialogMaker.dismissProgressDialog();
			}

			@Override
			protected void onPreReady() {
			}

			@Override
			protected List<AbsContactItem> onNonDataItems() {
				return null;
			}
		};

		// A limit of one turns the screen into single choice: the select bar and button are
		// hidden, and tapping a contact returns at once.
		if (option.maxSelectNum == 1) {
			option.multi = false;
			selectBar.setVisibility(View.GONE);
			btnSelect.setVisibility(View.GONE);
		}

		adapter.setFilter(option.itemFilter);
		adapter.setDisableFilter(option.itemDisableFilter);

		// item types: 17 all-select row, -1 label, 16 root, 1 contact, 6 department
		adapter.addViewHolder(17, AllSelectHolder.class);
		adapter.addViewHolder(-1, LabelHolder.class);
		adapter.addViewHolder(16, RootViewHolder.class);
		Class holder = option.multi ? NewContactsMultiSelectHolder.class
				: NewContactsSelectHolder.class;

		adapter.addViewHolder(1, holder);
		holder = option.multi ? DepartmentSelectNodeHolder.class
				: DepartmentNodeHolder.class;

		adapter.addViewHolder(6, holder);
		lvContacts.setAdapter(adapter);
		lvContacts.setOnItemClickListener(this);
		// Any change in scroll state hides the soft keyboard.
		lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				showKeyboard(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		adapter.load(true);
		// Shows the count at once, including selections made on other department levels before
		// this screen opened.
		updateCount(SelectArrayManager.getInstance().selectUsers.size());

		// Registers with the manager so it can track this screen until onDestroy removes it.
		SelectArrayManager.getInstance().addActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		SelectArrayManager.getInstance().removeActivity(this);
	}

	/**
	 * At the manager's dpid the activity closes with result 0; otherwise it climbs to the parent
	 * department, retitles and reloads in place. Example: root R, child A, grandchild B: back from
	 * B shows A, back again shows R, and a third back closes the screen.
	 */
	@Override
	public void onBackPressed() {
		if ((currentDept.id.equals(SelectArrayManager.getInstance().dpid))) {
			setResult(0);
			super.onBackPressed();

		} else {
			currentDept = SelectArrayManager.getInstance().departments
					.get(currentDept.pid);
			setTitle(currentDept.name);

			adapter.load(true);

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.group_list) {
			// Adapter positions exclude list headers, so the header count is subtracted before the
			// lookup.
			int p = position - lvContacts.getHeaderViewsCount();
			AbsContactItem item = (AbsContactItem) adapter.getItem(p);
			if (item == null) {
				return;
			}

			switch (item.getItemType()) {
			case 17:
				AllSelectNode allSelect = (AllSelectNode) item;
				// Worked limit check: with 5 users selected and a department of 10 people, 2 of
				// them already chosen, 5 + 10 - 2 = 13, so the whole department is selected only
				// if maxSelectNum is at least 13.
				DepartmentNode dept = SelectArrayManager.getInstance().departments
						.get(allSelect.id);
				// Default departments cannot be toggled with the all-select row. The refresh still
				// runs so the counter stays current. Selecting must keep within maxSelectNum, as a
				// single tap does.
				if (!dept.isDefault()) {
					if (adapter.isSelected(item)) {
						adapter.cancelItem(item);
					} else if (SelectArrayManager.getInstance().selectUsers.size() + dept.getAllPeoples().size()
							- dept.getSelectUsers().size() <= option.maxSelectNum) {
						adapter.selectItem(item);
					} else {
						Toast.makeText(this, option.maxSelectedTip, Toast.LENGTH_SHORT).show();
					}
				}

				adapter.onDataRefresh();

				break;
			case 6:
				DepartmentNode depart = (DepartmentNode) item;
				// With a disable filter set, a default department is not opened; its id is added
				// to the filter's id set instead. An empty department (headcount 0) shows a toast
				// instead of being opened.
				if (adapter.disableFilter != null && depart.isDefault()) {
					adapter.disableFilter.getIds().add(depart.id);
				} else {
					if (depart.headcount == 0) {
						Toast.makeText(this, "\u8be5\u90e8\u95e8\u6ca1\u6709\u8054\u7cfb\u4eba", Toast.LENGTH_SHORT)
								.show();
					} else {
						refreshCurrentDeptNodesAndUserNodesByPID(depart.id);
					}
				}

				break;
			case 1:
				// Disabled rows are ignored. The strict < lets the count reach exactly
				// maxSelectNum: with a limit of 3 and 3 already selected, the tap shows
				// maxSelectedTip.
				if (option.multi) {
					if (!adapter.isEnabled(p)) {
						return;
					}
					if (item instanceof ContactItem) {
						if (adapter.isSelected(item)) {
							adapter.cancelItem(item);
						} else {
							if (SelectArrayManager.getInstance().selectUsers
									.size() < option.maxSelectNum) {
								adapter.selectItem(item);
							} else {
								Toast.makeText(this, option.maxSelectedTip,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					// Single choice records the tapped contact and returns the result straight
					// away.
					if (item instanceof ContactItem) {
						adapter.selectItem(item);
						SelectArrayManager.getInstance().returnSelectResult(
								option.multi);
					}

				}
				break;

			default:
				break;
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the counter on return from other screens, such as search. "n/max" is shown
		// only in multi mode with a nonzero limit of at most 200, so 4 selected with a limit of 50
		// reads "4/50"; otherwise just n is shown.
		if (option.multi && option.maxSelectNum <= 200
				&& option.maxSelectNum != 0) {
			tv_selectedCount.setText(SelectArrayManager.getInstance().selectUsers
					.size() + "/" + option.maxSelectNum);

		} else {
			tv_selectedCount.setText(SelectArrayManager.getInstance().selectUsers
					.size() + "");
		}
	}

	private void parseIntentData() {

		// Fills in default tip texts that embed maxSelectNum and minSelectNum when the caller left
		// them empty; these are the texts shown in the limit toasts.
		if (TextUtils.isEmpty(option.maxSelectedTip)) {
			option.maxSelectedTip = "\u6700\u591a\u9009\u62e9" + option.maxSelectNum + "\u4eba";
		}

		if (TextUtils.isEmpty(option.minSelectedTip)) {
			option.minSelectedTip = "\u81f3\u5c11\u9009\u62e9" + option.minSelectNum + "\u4eba";
		}
	}

	public void arrangeSelected() {
		// Single-choice mode skips the counter, because its select bar is hidden.
		if (!option.multi) {
			return;
		}
		updateCount(SelectArrayManager.getInstance().selectUsers.size());
	}

	public void updateCount(int count) {
		// The select button is enabled only while at least one user is chosen, so a count of 0
		// disables it.
		if(btnSelect != null) {
			if (count > 0) {
				btnSelect.setEnabled(true);
			} else {
				btnSelect.setEnabled(false);
			}
		}

		if (option.multi && option.maxSelectNum <= 200
				&& option.maxSelectNum != 0) {
			tv_selectedCount.setText(count + "/" + option.maxSelectNum);

		} else {
			tv_selectedCount.setText(count + "");
		}
	}

	private void refreshCurrentDeptNodesAndUserNodesByPID(final String deptId) {
		// deptId must be a key in the departments map. The list jumps to the top before reloading,
		// so the new level is not shown at the old scroll offset.
		currentDept = SelectArrayManager.getInstance().departments.get(deptId);
		lvContacts.setSelection(0);
		adapter.load(true);
	}



}
