/*
 * Callback that is handed the system-user contact list when its loading task completes.
 */
package com.cmic.interfaces;

import com.cmic.ObjectClass.SysUserContact;

import java.util.ArrayList;

public interface SysUserContactTaskInterface {
    void onSysContatcUserListTaskComplete(ArrayList<SysUserContact> sysUserContactArrayList);
}
