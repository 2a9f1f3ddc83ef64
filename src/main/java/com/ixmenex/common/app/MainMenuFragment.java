/*
 * Shows a main menu screen. The menu passed in the fragment arguments fills up to twelve
 * quick-menu slots, each an icon and a label that open the tagged submenu through the hosting
 * MenuActivity. Creating the view also runs one-time project setup guarded by class-level flags:
 * table creation and old-data checks, the form update alert, and a prompt to delete old data when
 * the local database is heavy. The project listener from ProjectManager may set the brand logo and
 * may stop setup early.
 */
package com.ixmenex.common.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.ActionableSub;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.DefaultActionSub;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MainMenuFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = MainMenuFragment.class.getSimpleName();
    private List<ImageView> mQuickIvs = new ArrayList<>();
    private List<TextView> mQuickTvs = new ArrayList<>();
    protected MenuActivity root;
    AbstMain mManutype;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MenuActivity; any other activity makes this cast throw.
        this.root = (MenuActivity) activity;
        ScannerHelper.Initialize();
        // 열려져있던 서브메뉴(DefSetting.DS_SUBMENU)를 항상 초기화한다.
        DefSetting.DS_SUBMENU = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        // The lists are cleared because onCreateView can run again for the same fragment, and
        // stale entries would point at views of the old layout.
        mQuickIvs.clear();
        mQuickTvs.clear();
        // Slots are added in a fixed order, so index i in both lists refers to the same quick-menu
        // position.
        mQuickIvs.add((ImageView) view.findViewById(R.id.mainFrag_quick_iv_1));
        mQuickIvs.add((ImageView) view.findViewById(R.id.mainFrag_quick_iv_2));
        mQuickIvs.add((ImageView) view.findViewById(R.id.mainFrag_quick_iv_3));
        mQuickIvs.add((ImageView) view.findViewById(R.id.mainFrag_quick_iv_4));
        mQuickIvs.add((ImageView) view.findViewById(R.id.mainFrag_quick_iv_5));
        mQuickIvs.add((ImageView) view.findViewById(R.id.mainFrag_quick_iv_6));
        mQuickIvs.add((ImageView) view.findViewById(R.id.mainFrag_quick_iv_7));
        mQuickIvs.add((ImageView) view.findViewById(R.id.mainFrag_quick_iv_8));
        mQuickIvs.add((ImageView) view.findViewById(R.id.mainFrag_quick_iv_9));
        mQuickIvs.add((ImageView) view.findViewById(R.id.mainFrag_quick_iv_10));
        mQuickIvs.add((ImageView) view.findViewById(R.id.mainFrag_quick_iv_11));
        mQuickIvs.add((ImageView) view.findViewById(R.id.mainFrag_quick_iv_12));

        mQuickTvs.add((TextView) view.findViewById(R.id.mainFrag_quick_tv_1));
        mQuickTvs.add((TextView) view.findViewById(R.id.mainFrag_quick_tv_2));
        mQuickTvs.add((TextView) view.findViewById(R.id.mainFrag_quick_tv_3));
        mQuickTvs.add((TextView) view.findViewById(R.id.mainFrag_quick_tv_4));
        mQuickTvs.add((TextView) view.findViewById(R.id.mainFrag_quick_tv_5));
        mQuickTvs.add((TextView) view.findViewById(R.id.mainFrag_quick_tv_6));
        mQuickTvs.add((TextView) view.findViewById(R.id.mainFrag_quick_tv_7));
        mQuickTvs.add((TextView) view.findViewById(R.id.mainFrag_quick_tv_8));
        mQuickTvs.add((TextView) view.findViewById(R.id.mainFrag_quick_tv_9));
        mQuickTvs.add((TextView) view.findViewById(R.id.mainFrag_quick_tv_10));
        mQuickTvs.add((TextView) view.findViewById(R.id.mainFrag_quick_tv_11));
        mQuickTvs.add((TextView) view.findViewById(R.id.mainFrag_quick_tv_12));

        setLogo(view);

        if (getArguments() != null) {
            // The arguments must hold an AbstMain under MenuType's class name. If the key is
            // absent, getSerializable yields null and the next line throws.
            mManutype = (AbstMain) getArguments().getSerializable(MenuType.class.getName());
            DefSetting.DS_MAINMENU = mManutype.getMenuType();
            List<BaseSub> quickMenus = mManutype.getQuickMenus();

            // The loop stops at whichever is shorter, the menu's quick list or the twelve slots.
            // Extra quick menus are not shown, and unused slots keep their layout defaults with no
            // click listener.
            for (int i = 0; i < quickMenus.size() && i < mQuickIvs.size(); i++) {
                BaseSub subMenu = quickMenus.get(i);

                TextView tv = mQuickTvs.get(i);
                tv.setText(subMenu.getTitleRes());
                // The submenu is stored as the tag so onClick can recover it from either the label
                // or the icon.
                tv.setTag(subMenu);
                tv.setOnClickListener(this);

                ImageView iv = mQuickIvs.get(i);
                iv.setImageDrawable(getResources().getDrawable(subMenu.getIconRes()));
                iv.setTag(subMenu);
                iv.setOnClickListener(this);

            }

            // Table creation runs on every view creation until the flag below is set.
            if (DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS == false && ProjectManager.onProjectListener() != null)
                ProjectManager.onProjectListener().createTables(root);

            // If the listener reports it is reading resources, the method returns here. That skips
            // the old-data check, both alerts and the flag, so table creation runs again on the
            // next view.
            if (ProjectManager.onProjectListener() != null && ProjectManager.onProjectListener().initReadingResource(root))
                return view;

            // 테이블 작업과 이전 전표 체크 수행
            if (DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS == false) {
                if (ProjectManager.onProjectListener() != null)
                    ProjectManager.onProjectListener().checkOldDatas(root);

                // Set after both steps, so table creation and the old-data check are not repeated
                // while the flag stays true.
                DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS = true;
            }

            // 수정양식변경 알림
            if (DefConst.IS_SHOWN_FORM_UPDATE_ALERT == false) {
                // The flag is set before the alert is shown, so later views skip it.
                DefConst.IS_SHOWN_FORM_UPDATE_ALERT = true;
                root.showUpdateAlert(false);
            }

            // 데이터 용량이 10mb 초과시, 구 데이터삭제 알림창 뜨도록 함
            if (DefSetting.IS_10MB_CHECKED == false && !StringUtils.equalsAny("ALPHA", "BRAVO")) {

                // With these literal arguments, the outer test passes and this test fails, so the
                // else-if branch below is the one that runs.
                if (StringUtils.equals("ALPHA", "CHARLIE") && StringUtils.equals("WMS", "SHOP")) {

                    if (StringUtils.equals("ALPHA", "CHARLIE") && StringUtils.equals("WMS", "SHOP")
                            && DefCommon.isLocalDbStorageHeavy()) {

                        UsDlgSimple.build(root, new AbstListenDialog.OnListenDialogListener() {
                            @Override
                            public void onPositiveBtnClick() {
                                DefaultActionSub.CMN_DELETE_OLD_DATA.getAction().onAction(root, root, mManutype, mManutype);
                            }
                        })
                                .setPositiveButtonListener(R.string.submenu_title_cmn_delete_olddata)
                                .setNegativeButton()
                                .setMsg(R.string.msg_dbsize_over_10MB)
                                .show();

                        DefSetting.IS_10MB_CHECKED = true;
                    }

                } else if (DefCommon.isLocalDbStorageHeavy()) {

                    // When the database is heavy, the dialog's positive button runs the
                    // delete-old-data action for the current menu.
                    UsDlgSimple.build(root, new AbstListenDialog.OnListenDialogListener() {
                        @Override
                        public void onPositiveBtnClick() {
                            DefaultActionSub.CMN_DELETE_OLD_DATA.getAction().onAction(root, root, mManutype, mManutype);
                        }
                    })
                            .setPositiveButtonListener(R.string.submenu_title_cmn_delete_olddata)
                            .setNegativeButton()
                            .setMsg(R.string.msg_dbsize_over_10MB)
                            .show();

                    // The flag is set only after a dialog is shown, so a light database is checked
                    // again on every later view creation.
                    DefSetting.IS_10MB_CHECKED = true;
                }

            }

        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks on views whose tag is not a BaseSub are ignored.
        if (v.getTag() == null || !(v.getTag() instanceof BaseSub))
            return;

        // The host activity decides how to open the chosen submenu.
        root.confirmReplace((BaseSub) v.getTag());
    }

    /**
     * The long-click handler and the logo image both come from project setup; with neither
     * configured, the logo stays as the layout defines it.
     */
    public void setLogo(View v) {
        ImageView ivLogo = (ImageView) v.findViewById(R.id.ivBrandLogo);

        if (ProjectManager.logoLongClickListener() != null) {
            ivLogo.setOnLongClickListener(ProjectManager.logoLongClickListener());
        }

        if (ProjectManager.onProjectListener() != null)
            ProjectManager.onProjectListener().setBrandLogo(root, ivLogo);


    }

}
