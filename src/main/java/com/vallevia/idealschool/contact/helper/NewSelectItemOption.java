/*
 * Carries the settings a contact selector screen is opened with: title, single or multiple choice,
 * selection limits and their tips, accounts already chosen, and filters that hide or disable
 * entries. Every field is public and mutable, so builders such as the team helper start from these
 * defaults and overwrite only what they need.
 */
package com.vallevia.idealschool.contact.helper;

import com.netease.nim.uikit.business.contact.core.item.ContactItemFilter;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable so an instance can be passed as an Intent extra, which means every field
 * it holds must be serializable too.
 */
public class NewSelectItemOption extends ContactSelectActivity.Option implements Serializable {

    public boolean idIsBussinessID;

    /**
     * 多选模式：联系人
     */
    public ContactSelectActivity.ContactSelectType type = ContactSelectActivity.ContactSelectType.BUDDY;

    /**
     * 高级群唯一标识
     */
    public String teamId = null;

    /**
     * 标题
     */
    public String title = "联系人选择器";

    /**
     * 是否多选
     */
    public boolean multi = true;

    /**
     * 最小选择数
     */
    public int minSelectNum = 1;

    /**
     * 最小选择用户提示
     */
    public String minSelectedTip = null;

    /**
     * 最大选择数
     */
    public int maxSelectNum = 10;

    /**
     * 最多选择用户提示
     */
    public String maxSelectedTip = null;

    /**
     * 已选区域是否可见
     */
    public boolean showContactSelectArea = true;

    /**
     * 已经选中的帐号
     */
    public ArrayList<String> alreadySelectedAccounts = null;

    /**
     * 列表项过滤器，用来过滤不想展示的条目
     */
    public ContactItemFilter itemFilter = null;

    /**
     * 条目禁止器，用来禁用部分条目
     */
    public NewContactItemFilter itemDisableFilter = null;

    /**
     * 是否显示搜索控件
     */
    public boolean searchVisible = true;

    /**
     * 是否允许选择器为空
     */
    public boolean allowSelectEmpty = false;

    /**
     * 是否显示最大选择数量
     */
    public boolean maxSelectNumVisible = false;
}
