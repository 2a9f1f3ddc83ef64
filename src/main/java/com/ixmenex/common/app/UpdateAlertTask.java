/*
 * Finds which forms reachable from the start menu have a newer form version than the
 * UPDATE_ALERTABLE_VERSION table holds, and shows their upgrade messages in a dialog.
 * doInBackground gathers the activity and each UpdateAlertable fragment class from the menu's
 * groups and quick menus, compares them with stored rows, and inserts rows for forms it has not
 * seen before at their current version, so those raise no alert. onPostExecute lists each form's
 * messages per missing version and, if the checkbox is ticked on confirm, runs UpdateVersionTask
 * to store the current versions.
 */
package com.ixmenex.common.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.UpdateAlertable;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The result maps each form to a pair of (stored version, title string resource).
 */
class UpdateAlertTask extends UsAsync.OnExecuteCallback<Map<UpdateAlertable, Pair<Integer, Integer>>> {
    final UsSQLiteHelper dbHelper;
    final MenuActivity menuActivity;
    final boolean showAllLog;

    UpdateAlertTask(MenuActivity menuActivity, boolean showAllLog, UsSQLiteHelper dbHelper) {
        this.menuActivity = menuActivity;
        this.showAllLog = showAllLog;
        this.dbHelper = dbHelper;
    }

    @Override
    public Map<UpdateAlertable, Pair<Integer, Integer>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
        try {
            // The cast relies on showUpdateAlert having checked that the start menu is an
            // AbstMain.
            AbstMain menu = (AbstMain) menuActivity.mInitMenuType;
            UsList<Pair<UpdateAlertable, Integer>> formVersions = new UsList<>();
            Map<UpdateAlertable, Pair<Integer, Integer>> newVersions = new HashMap<>();
            // The activity goes first, under its own title resource.
            formVersions.add(new Pair<>((UpdateAlertable) menuActivity.context, R.string.menuactivity_title_res));
            UsList<BaseSub> subs = new UsList<>();
            for (AbstSubGroup group : menu.getGroups()) {
                subs.addAll(group.getSubs());
            }
            subs.addAll(menu.getQuickMenus());
            for (BaseSub sub : subs) {
                if (!(sub instanceof FormSub)) {
                    continue;
                }
                Class subClass = ((FormSub) sub).getFragmentClass();
                // Each FormSub fragment is instantiated, even one that is not UpdateAlertable.
                // Forms are kept once per class name, so a fragment reached from both a group and
                // the quick menus is listed once.
                Object fragmentObj = subClass.newInstance();
                if (UpdateAlertable.class.isAssignableFrom(subClass)
                        && !formVersions.contains(p -> StringUtils.equals(
                        p.first.getClass().getName(), fragmentObj.getClass().getName()))) {
                    formVersions.add(new Pair<>((UpdateAlertable) fragmentObj,
                            sub.getTitleRes()));
                }
            }
            if (formVersions.size() <= 0) {
                return newVersions;
            }
            // The full log treats every form as stored at version 0 and does not touch the
            // database.
            if (showAllLog) {
                for (Pair<UpdateAlertable, Integer> versionInfo : formVersions) {
                    newVersions.put(versionInfo.first, new Pair<>(0, versionInfo.second));
                }
                return newVersions;
            }
            StringBuilder clauses = new StringBuilder();
            // Builds the IN list as quoted names each followed by a comma; the substring cuts the
            // final comma, so 'a.B','c.D', becomes 'a.B','c.D'.
            for (Pair<UpdateAlertable, Integer> versionInfo : formVersions) {
                clauses.append("'").append(versionInfo.first.getClass().getName()).append("',");
            }
            SQLiteDatabase sdb = dbHelper.getWritableDatabase();
            Cursor cursor = sdb.rawQuery("SELECT CD_FORM, CD_VERSION"
                            + " FROM UPDATE_ALERTABLE_VERSION"
                            + " WHERE CD_FORM IN ("
                            + clauses.toString().substring(0, clauses.length() - 1) + ")"
                    , null);
            try {
                while (cursor.moveToNext()) {
                    String formName = cursor.getString(cursor.getColumnIndex("CD_FORM"));
                    int oldVersion = cursor.getInt(cursor.getColumnIndex("CD_VERSION"));
                    // Each stored row is matched back to its form and removed from the list, so
                    // only forms with no row remain after the loop.
                    Pair<UpdateAlertable, Integer> newVersion = formVersions.find(
                            p -> p.first.getClass().getName().equals(formName));
                    // Only a stored version lower than the current one raises an alert; rows at or
                    // above it are dropped silently.
                    if (oldVersion < newVersion.first.getFormVersion()) {
                        newVersions.put(newVersion.first,
                                new Pair<>(oldVersion, newVersion.second));
                    }
                    formVersions.remove(newVersion);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Forms with no row are recorded at their current version, so a form seen for the
            // first time shows no messages.
            for (Pair<UpdateAlertable, Integer> versionInfo : formVersions) {
                ContentValues v = new ContentValues();
                v.put("CD_FORM", versionInfo.first.getClass().getName());
                v.put("CD_VERSION", versionInfo.first.getFormVersion());
                sdb.insert("UPDATE_ALERTABLE_VERSION", null, v);
            }
            return newVersions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Map<UpdateAlertable, Pair<Integer, Integer>> map) {
        if (map != null && map.size() != 0) {
            LinearLayout lly = new LinearLayout(menuActivity.context);
            lly.setOrientation(LinearLayout.VERTICAL);
            ScrollView sll = new ScrollView(menuActivity.context);
            LinearLayout lly2 = new LinearLayout(menuActivity.context);
            lly2.setOrientation(LinearLayout.VERTICAL);
            sll.addView(lly2);
            lly.addView(sll);
            CheckBox cb = new CheckBox(menuActivity.context);
            cb.setText(R.string.msg_dont_show_until_next_update);
            // The checkbox is hidden for the full log, so that view never writes versions.
            cb.setVisibility(showAllLog ? View.GONE : View.VISIBLE);
            lly.addView(cb);
            for (Map.Entry<UpdateAlertable, Pair<Integer, Integer>> entry : map.entrySet()) {
                TextView tv = new TextView(menuActivity.context);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        menuActivity.context.getResources().getDimensionPixelSize(R.dimen.font_kor_size_def));
                tv.setPadding(menuActivity.context.getResources().getDimensionPixelSize(R.dimen.small_padding), 0,
                        menuActivity.context.getResources().getDimensionPixelSize(R.dimen.small_padding), 0);
                tv.setText(menuActivity.context.getString(entry.getValue().second));
                lly2.addView(tv);
                for (int version = entry.getValue().first; version < entry.getKey().getFormVersion(); ++version) {
                    TextView tv2 = new TextView(menuActivity.context);
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            menuActivity.context.getResources().getDimensionPixelSize(R.dimen.font_kor_size_s));
                    tv2.setPadding(menuActivity.context.getResources().getDimensionPixelSize(R.dimen.medium_padding), 0,
                            menuActivity.context.getResources().getDimensionPixelSize(R.dimen.medium_padding), 0);
                    StringBuilder msg = new StringBuilder();
                    for (int upgradeMsg : entry.getKey().getUpgradeFormMsgs(version + 1)) {
                        msg.append(" -V ").append(version + 1).append(" : ")
                                .append(menuActivity.context.getString(upgradeMsg)).append("\n");
                    }
                    tv2.setText(msg.toString());
                    lly2.addView(tv2);
                }
            }
            // Versions are written only when the box is ticked; otherwise the same messages appear
            // on the next check.
            UsDlgSimple.build(menuActivity, (AbstListenDialog.OnListenDialogListener) () -> {
                if (!cb.isChecked()) {
                    return;
                }
                UsAsync.execute(menuActivity, new UpdateVersionTask(this, dbHelper, map));
            }).setTitle(R.string.dlg_title_notice_update).setView(lly).show();
        }
    }
}
