/*
 * Keeps the state of a multi-screen contact selection in one process-wide instance: the department
 * tree loaded from the server, the selected and default user ids, an optional selection cap, and
 * the open selector activities. getDepartments fetches a flat department list and builds the tree
 * through creatDepLevelWithDepArr. Screens register through addActivity, and returnSelectResult
 * hands the result to the first one registered and finishes them all. delSingleton drops
 * everything, so the next getInstance starts empty.
 */
package com.vallevia.idealschool.contact.helper;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vallevia.idealschool.G;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.activity.NewAllSelectActivity;
import com.vallevia.idealschool.contact.activity.NewDeptmentSelectActivity;
import com.vallevia.idealschool.contact.model.DepartmentNode;
import com.vallevia.idealschool.data.models.DepartmentResponseItem;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.SelectUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectArrayManager {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully set up instance.
     */
    private static volatile SelectArrayManager mSingleton;
    public ArrayList<String> defaultArr;
    public HashMap<String, DepartmentNode> departments;
    public ArrayList<String> selectUsers;
    public String dpid;
    /**
     * Zero means no cap on selectUsers; returnSelectResult resets it to zero after it delivers a
     * result.
     */
    public int maxnum = 0;
    //记录activity记栈
    private ArrayList<AppCompatActivity> activities;


    private SelectArrayManager() {
    }

    public static void delSingleton() {
        mSingleton = null;
    }


    /**
     * Blocks the calling thread until the department request answers, then leaves the tree in
     * departments and the top node's id in dpid. Nothing is loaded unless the user type is "1".
     */
    public void getDepartments() {

        if (Preferences.getDSUserInfo().type.equals("1")) {
            School schoolInfo = Preferences.getDSSchoolInfo();
            final CountDownLatch cdl = new CountDownLatch(1);
            G.API.RequestDepartments(new Callback<List<DepartmentResponseItem>>() {
                @Override
                public void onResponse(Call<List<DepartmentResponseItem>> call, Response<List<DepartmentResponseItem>> response) {

                    // A failed or empty response leaves the earlier tree untouched; only a usable
                    // list clears it first.
                    if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                        try {
                            departments.clear();
                            DepartmentResponseItem dep = response.body().get(0);
                            String[] ppl = dep.people.split(",");
                            ArrayList<String> people;
                            // Splitting the comma list: "a1,b2" gives two ids, and a single piece
                            // longer than five characters gives one id. A single piece of five
                            // characters or fewer gives an empty list.
                            if (ppl.length > 1) {
                                people = new ArrayList<>(Arrays.asList(ppl));
                            } else if (ppl.length == 1 && ppl[0].length() > 5) {
                                people = new ArrayList<>();
                                people.add(dep.people);
                            } else {
                                people = new ArrayList<>();
                            }
                            DepartmentNode topDep = new DepartmentNode(dep.id, dep.parent_id, dep.name, dep.headcount, people);
                            getInstance().dpid = topDep.id;
                            getInstance().creatDepLevelWithDepArr(response.body(), topDep);
                            getInstance().departments.put(topDep.id, topDep);
                            topDep.getAllPeoples();
                            topDep.getInfo();
                        } catch (Exception e) {
                            Toast.makeText(IdealSchoolCache.getContext(), "数据错误！请联系云平台管理员", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // 释放等待中的线程，无论响应是否有效
                    if (cdl.getCount() > 0)
                        cdl.countDown();
                }

                @Override
                public void onFailure(Call<List<DepartmentResponseItem>> call, Throwable t) {
                    // Released on failure too, so the waiting thread does not stay blocked.
                    cdl.countDown();
                    Toast.makeText(IdealSchoolCache.getContext(), "组织机构数据错误！请联系云平台管理员", Toast.LENGTH_LONG).show();
                }
            }, G.API.URL_API_BASE, schoolInfo.id);
            try {
                cdl.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (departments.size() > 0) {
                cdl.countDown();
            }
        }
    }

    /**
     * Lazily creates the instance once, checking again under the class lock so that two threads
     * cannot both create it. The collections are created here, not in the constructor.
     */
    public static SelectArrayManager getInstance() {
        if (mSingleton == null) {
            synchronized (SelectArrayManager.class) {
                if (mSingleton == null) {
                    mSingleton = new SelectArrayManager();
                    mSingleton.defaultArr = new ArrayList<>();
                    mSingleton.selectUsers = new ArrayList<>();
                    mSingleton.departments = new HashMap<>();
                    mSingleton.activities = new ArrayList<>();
                }
            }
        }
        return mSingleton;
    }

    public void addActivity(AppCompatActivity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(AppCompatActivity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * Depth-first: for every item whose parent_id equals the node's id, it builds a child node,
     * recurses into it, then stores it in departments. For example, items A (parent T) and B
     * (parent A) under top node T give T.childDeps [A] and A.childDeps [B]. The node passed in is
     * not stored here.
     */
    public void creatDepLevelWithDepArr(List<DepartmentResponseItem> deps, DepartmentNode topDep) {
        String parent_id = topDep.id;
        ArrayList<String> childDeps = new ArrayList<>();
        for (DepartmentResponseItem dep : deps) {
            if (dep.parent_id.equals(parent_id)) {
                String[] ppl = dep.people.split(",");
                ArrayList<String> people;
                if (ppl.length > 1) {
                    people = new ArrayList<>(Arrays.asList(ppl));
                } else if (ppl.length == 1 && ppl[0].length() > 5) {
                    people = new ArrayList<>();
                    people.add(dep.people);
                } else {
                    people = new ArrayList<>();
                }
                DepartmentNode childDep = new DepartmentNode(dep.id, dep.parent_id, dep.name, dep.headcount, people);
                childDeps.add(childDep.id);
                creatDepLevelWithDepArr(deps, childDep);
                departments.put(childDep.id, childDep);
            }
        }

        // Replaces any earlier child list; a node with no children gets an empty list, not null.
        topDep.childDeps = childDeps;
    }

    public void clearUser() {
        defaultArr.clear();
        selectUsers.clear();
    }

    /**
     * Activities already finishing are skipped, and the list is cleared so later screens start a
     * fresh stack.
     */
    public void finishAll() {

        for (AppCompatActivity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

        activities.clear();
    }

    /**
     * Chooses what to deliver from NewAllSelectActivity.RES_CODE. A value of 2 returns the
     * selected ids as they are, 1 first fetches the users' details, and anything else returns the
     * department held in NewDeptmentSelectActivity.selectNode. Each result goes to the first
     * registered activity.
     */
    public void returnSelectResult(boolean state) {
        if (NewAllSelectActivity.RES_CODE == 2) {
            AppCompatActivity resultActivity = activities.get(0);
            Intent intent = new Intent();
            intent.putStringArrayListExtra("RESULT_DATA", selectUsers);
            resultActivity.setResult(AppCompatActivity.RESULT_OK, intent);
            finishAll();
            return;
        } else if (NewAllSelectActivity.RES_CODE == 1) {
            // && binds tighter than ||, so state false always passes, and state true passes when
            // there is no cap or when selectUsers.size() is at most maxnum. For example, maxnum 5
            // with six selected and state true shows the tip instead of sending a request.
            if (maxnum != 0 && selectUsers.size() <= maxnum && state == true || maxnum == 0 && state == true || state == false) {
                G.API.RequestSelectUsers(new Callback<List<SelectUser>>() {
                    @Override
                    public void onResponse(Call<List<SelectUser>> call, Response<List<SelectUser>> response) {
                        // An error status has no user list: it is a failure, not a result.
                        if (!response.isSuccessful() || response.body() == null) {
                            // Reuses the failure path so the user sees the same message; the null
                            // Throwable is not read there.
                            onFailure(call, null);
                            return;
                        }
                        Gson gson = new Gson();
                        AppCompatActivity resultActivity = activities.get(0);
                        Intent intent = new Intent();
                        intent.putExtra("RESULT_DATA_EX", gson.toJson(response.body()));
                        resultActivity.setResult(AppCompatActivity.RESULT_OK, intent);
                        // Reset only after a successful delivery, so a blocked or failed attempt
                        // keeps the cap.
                        maxnum = 0;
                        finishAll();
                    }

                    @Override
                    public void onFailure(Call<List<SelectUser>> call, Throwable t) {
                        Toast.makeText(IdealSchoolCache.getContext(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
                    }
                }, G.API.URL_API_BASE, selectUsers);
            } else {
                Toast.makeText(activities.get(0), "最多选择" + maxnum + "人", Toast.LENGTH_SHORT).show();
            }
            return;
        } else {

            Gson gson = new Gson();
            AppCompatActivity resultActivity = activities.get(0);
            Intent intent = new Intent();
            intent.putExtra("RESULT_DEPT_EX", gson.toJson(NewDeptmentSelectActivity.selectNode));
            resultActivity.setResult(AppCompatActivity.RESULT_OK, intent);
            maxnum = 0;
            finishAll();

            return;
        }
    }
}
