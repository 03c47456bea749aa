package core.family.guard.strategy;

import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;

/**
 * A guarded family member as shown in the account head list: the family member row under the name
 * the remote-guard screens use (also used as AccountHeadInfo).
 */
public class AccountItem extends ParentFamilyMemberTable {
}
