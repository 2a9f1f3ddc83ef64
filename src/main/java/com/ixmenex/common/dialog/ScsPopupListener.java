/*
 * Builds a two-list picker for style/color/size combinations. The style input, optionally narrowed
 * by brand, year, season and item spinners, fills the upper list through ScsPopupCallback. Apply
 * copies checked upper rows into the lower list, whose adapter adds each new combination to
 * targetScsList; Delete removes checked lower rows from both. targetScsList is shared with the
 * caller and so holds the result, and DefStaticDlg.popUpListView points at the lower list. A
 * scanned barcode is resolved to its style, which is then searched.
 */
package com.ixmenex.common.dialog;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.CDSList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.StyleColorSize;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.util.Objects;

class ScsPopupListener implements UsDlgListView.OnLayoutInflateListener{
    final boolean useSpinner;
    final Context context;
    /**
     * Holds StyleColorSize entries. It may already hold entries when the dialog opens, and the
     * first reDraw shows those in the lower list.
     */
    final UsList targetScsList;
    final boolean useInquiryStock;
    /**
     * Fixed height of the upper list in raw pixels: 180 with spinners and 300 without.
     */
    private LinearLayout.LayoutParams listviewParams ;
    UsButton popBtnApply;
    UsButton popBtnDelete;
    private LinearLayout.LayoutParams btnParams;
    /**
     * Screen density, used to size the button row in dp.
     */
    float density;
    UsEditText popEtStyle;         //style입력
    UsListView popListviewUpper;   //style color size 보여지는리스트
    UsSpinner spnYear;
    UsSpinner spnSeason;
    UsSpinner spnBrand;
    UsSpinner spnItem;

    ScsPopupListener(boolean useSpinner, Context context, UsList targetScsList, boolean useInquiryStock){
        this.useSpinner = useSpinner;
        this.context = context;
        this.targetScsList = targetScsList;
        this.useInquiryStock = useInquiryStock;
        listviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.useSpinner ? 180 : 300);
    }
    /**
     * Starts the spinner with a single "all" entry whose code is null. The real codes of cdType
     * load only when the spinner is first touched.
     */
    private void initSpinner(UsSpinner spinner, final String cdType){
        spinner.add(new CDS(null, context.getString(R.string.common_all)));
        spinner.set(0);
        spinner.setDisplayType(UsSpinner.DISPLAY_TYPE_ONLY_DISPLAY);
        spinner.useSideButton(false);
        spinner.setSpinnerIconStyle(UsSpinner.STYLE_DOWN_ARROW);
        spinner.setOnInitializeTouchListener((context, spinnerView)-> {
            CDSList cds = new CDSList();

            // Code master rows map CD_CODE to the code and DS_CODE to the display text.
            for(JsonElement je : DefStaticQueryService.CMN.getCodeMstByType(cdType).execute()){
                cds.add(new CDS(je, "CD_CODE", "DS_CODE"));
            }

            // The loaded codes go to the spinner field matching cdType, and its touch listener is
            // removed so the list loads once. Any type other than YE, SN and BR goes to spnItem.
            // This relies on each field being assigned before initSpinner is called, as
            // onLayoutInflated does.
            if (cdType.equals("YE")) {
                spnYear.addAll(cds);
                spnYear.setOnInitializeTouchListener(null);
            } else if (cdType.equals("SN"))  {
                spnSeason.addAll(cds);
                spnSeason.setOnInitializeTouchListener(null);
            } else if (cdType.equals("BR"))  {
                spnBrand.addAll(cds);
                spnBrand.setOnInitializeTouchListener(null);
            } else {
                spnItem.addAll(cds);
                spnItem.setOnInitializeTouchListener(null);
            }

            return true;
        });
    }

    @Override
    public boolean onScanBarcode(String barcode){
        UsAsync.execute(context, new UsAsync.OnExecuteCallback<JsonObject>(){
            @Override
            protected void onPreExecute(){
                // The old style is cleared first, so a lookup that finds nothing leaves the input
                // empty.
                popEtStyle.setText("");
            }

            @Override
            public JsonObject doInBackground() throws UsRetrofit.ResponseException {
                return DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
            }

            @Override
            protected void onPostExecute(JsonObject jo){
                ScannerHelper.playSound((jo != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL));

                if(jo == null){
                    UsToast.show(context, context.getString(R.string.msg_empty_found));
                } else {
                    // A found product's style replaces the input and the search button is pressed,
                    // running the same search as typing.
                    popEtStyle.setText(DefRest.getString(jo, "CD_STYLE"));
                    popEtStyle.performButtonClick();
                }
            }
        });

        // Returns true at once while the lookup continues in the background.
        return true;
    }

    @Override
    public void onLayoutInflated(UsDlgListView dlg, UsListView popUpListView) {

        DefStaticDlg.dlgListView = dlg;

        // The filter spinners exist only in spinner mode, and ScsPopupCallback reads them only
        // then.
        if(useSpinner){
            spnBrand = dlg.addView(UsSpinner.class);
            spnBrand.setTitle(R.string.common_brand);
            initSpinner(spnBrand, "BR");
            
            spnYear = dlg.addView(UsSpinner.class);
            spnYear.setTitle(R.string.header_year);
            initSpinner(spnYear, "YE");

            spnSeason = dlg.addView(UsSpinner.class);
            spnSeason.setTitle(R.string.header_season);
            initSpinner(spnSeason, "SN");

            spnItem = dlg.addView(UsSpinner.class);
            spnItem.setTitle(R.string.common_cd_item);
            initSpinner(spnItem, "IT");
        }

        density = context.getResources().getDisplayMetrics().density;

        popEtStyle = dlg.addView(new UsEditText(context));
        popEtStyle.setTitle(R.string.common_style_and_name);
        popEtStyle.useSideButton(true);

        popListviewUpper = dlg.addView(new UsListView(context));
        popListviewUpper.setLayoutParams(listviewParams);

        if(!useSpinner){
            // Outside spinner mode the style input gets the default length validator.
            popEtStyle.setValidater(AbstView.Validater.DefaultLength);
        }

        popEtStyle.setAllCaps(true);
        popEtStyle.setOnKeyEnterDownListener((v)-> popEtStyle.performButtonClick());
        popEtStyle.setOnButtonClickListener(v-> {
            // The search button queries only while nothing is chosen. Once targetScsList holds
            // entries, the upper list shows those entries instead, tagged with the same objects.
            if(targetScsList.size() == 0){
                UsAsync.execute(context, new ScsPopupCallback(this, useSpinner, context));
            } else {
                popListviewUpper.clear();
                for(StyleColorSize scs : (UsList<StyleColorSize>)targetScsList){
                    Row row = popListviewUpper.newRow();
                    row.cell(DefHeader.CD_STYLE).setText(scs.CD_STYLE);
                    row.cell(DefHeader.CD_COLOR).setText(scs.CD_COLOR);
                    row.cell(DefHeader.CD_SIZE).setText(scs.CD_SIZE);
                    row.setTag(scs);
                }
                popListviewUpper.notifyDataSetChanged();
            }
        });

        // 적용 버튼
        popBtnApply = new UsButton(context);
        popBtnApply.setText(R.string.common_apply);

        // Shared by both buttons: zero width with weight 1 splits the row evenly, with 5-pixel
        // side margins.
        btnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        btnParams.setMargins(5, 0, 5, 0);
        popBtnApply.setLayoutParams(btnParams);
        popBtnApply.setOnClickListener((v) -> {
            RowList checkedRow = popListviewUpper.getCheckedRow();

            if (checkedRow.size() == 0) {
                UsToast.show(context, R.string.msg_no_selected);
            } else {
                // Each checked upper row is passed to the lower list's displayObject, handled by
                // the Row-typed onNewDisplay below; the upper checks are then cleared.
                for (Row popRow : checkedRow) popUpListView.displayObject(popRow);
                popListviewUpper.setCheckedAll(false);
            }
        });

        // 삭제 버튼
        popBtnDelete = new UsButton(context);
        popBtnDelete.setText(R.string.common_delete);
        popBtnDelete.setLayoutParams(btnParams);
        popBtnDelete.setOnClickListener((v) -> {
                    // Checked lower rows are removed from the list, and their StyleColorSize tags
                    // from targetScsList, keeping the two in step.
                    RowList checkedRow = popUpListView.getCheckedRow();

                    if (checkedRow.size() == 0) {
                        UsToast.show(context, R.string.msg_no_selected);
                    } else {
                        for(Row row : checkedRow){
                            popUpListView.removeRow(row);
                            targetScsList.remove(row.getTag());
                        }
                        popUpListView.setCheckedAll(false);
                    }
                }
        );

        LinearLayout buttonLl = dlg.addView(new LinearLayout(context));
        buttonLl.addView(popBtnApply);
        buttonLl.addView(popBtnDelete);
        // 30 dp high, that is 30 times density in pixels; for example, 60 px at density 2.0.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(30*density));
        layoutParams.setMargins(0,8,0,8);
        buttonLl.setLayoutParams(layoutParams);;

        popListviewUpper.setAdapter(new UsListView.OnAdapterInitialize<JsonElement>() {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Check)
                        .addHeader(DefHeader.CD_STYLE)
                        .addHeader(DefHeader.CD_COLOR)
                        .addHeader(DefHeader.CD_SIZE);
            }

            @Override
            public void onNewDisplay(UsListAdapter adapter, JsonElement entity) {
                String cdStyle = DefRest.getString(entity, "CD_STYLE"), cdColor = DefRest.getString(entity, "CD_COLOR"), cdSize = DefRest.getString(entity, "CD_SIZE");

                // row ends up as adapter.row of the last target entry with this style, color and
                // size. A new tagged row is added only when that is null.
                Row row = null;
                for (StyleColorSize scs : (UsList<StyleColorSize>)targetScsList){
                    if(Objects.equals(scs.CD_STYLE, cdStyle) && Objects.equals(scs.CD_COLOR, cdColor) && Objects.equals(scs.CD_SIZE, cdSize)){
                        row = adapter.row(scs);
                    }
                }
                if(row == null) {
                    Row newRow = adapter.newRow();
                    newRow.cell(DefHeader.CD_STYLE).setText(cdStyle);
                    newRow.cell(DefHeader.CD_COLOR).setText(cdColor);
                    newRow.cell(DefHeader.CD_SIZE).setText(cdSize);
                    newRow.setTag(new StyleColorSize(cdStyle, cdColor, cdSize));
                }
            }
        });

        // Published so the stock lookup in showPopupSearchProduct can redraw this list.
        DefStaticDlg.popUpListView = popUpListView;
        popUpListView.setAdapter(new UsListView.OnAdapterInitialize<Row>() {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Check)
                        .addHeader(DefHeader.CD_STYLE)
                        .addHeader(DefHeader.CD_COLOR)
                        .addHeader(DefHeader.CD_SIZE);

                // The stock column exists only when stock inquiry was requested, matching the
                // QT_STOCK cell set in onReDrawAll.
                if(useInquiryStock){
                    adapter.addHeader(DefHeader.QT_STOCK);
                }
            }

            @Override
            public void onReDrawAll(UsListAdapter adapter) {
                // A full redraw rebuilds the lower list from targetScsList, including QT_STOCK
                // when stock inquiry is on.
                for(StyleColorSize scs : (UsList<StyleColorSize>)targetScsList){
                    Row newRow = adapter.newRow();
                    newRow.cell(DefHeader.CD_STYLE).setText(scs.CD_STYLE);
                    newRow.cell(DefHeader.CD_COLOR).setText(scs.CD_COLOR);
                    newRow.cell(DefHeader.CD_SIZE).setText(scs.CD_SIZE);
                    if(useInquiryStock){ newRow.cell(DefHeader.QT_STOCK).setIntText(scs.QT_STOCK);}
                    newRow.setTag(scs);
                }
            }

            @Override
            public void onNewDisplay(UsListAdapter adapter, Row row) {
                String cdStyle = row.cell(DefHeader.CD_STYLE).getText();
                String cdColor = row.cell(DefHeader.CD_COLOR).getText();
                String cdSize = row.cell(DefHeader.CD_SIZE).getText();

                // The incoming row's style, color and size cells are compared with each listed
                // row's cells through Objects.equals. Only when none match is a new row made and
                // its StyleColorSize added through setScs.
                Row sameRow = null;
                for (Row listed : adapter.rows()){
                    if(Objects.equals(row.cell(DefHeader.CD_STYLE), listed.cell(DefHeader.CD_STYLE)) && Objects.equals(row.cell(DefHeader.CD_COLOR), listed.cell(DefHeader.CD_COLOR)) && Objects.equals(row.cell(DefHeader.CD_SIZE), listed.cell(DefHeader.CD_SIZE))){
                        sameRow = listed;
                    }
                }
                if(sameRow == null) {
                    Row newRow = adapter.newRow();
                    newRow.cell(DefHeader.CD_STYLE).setText(cdStyle);
                    newRow.cell(DefHeader.CD_COLOR).setText(cdColor);
                    newRow.cell(DefHeader.CD_SIZE).setText(cdSize);
                    newRow.setTag(new StyleColorSize(cdStyle, cdColor, cdSize));
                    setScs(newRow);
                }
            }

        });

        // This first redraw shows the entries already in targetScsList.
        popUpListView.reDraw();
    }

    @Override
    public void onPositiveBtnClick(UsListView listView) {
        // Only an empty choice is reported, because the chosen entries are already in
        // targetScsList.
        if(targetScsList.size() == 0){
            UsToast.show(context, R.string.msg_no_selected);
        }
    }

    private void setScs(Row row){
        // Rows reaching here are the new rows made in onNewDisplay, so their tags are fresh
        // StyleColorSize objects.
        targetScsList.add((StyleColorSize)row.getTag());

        // ScannerHelper is cleared after each addition.
        ScannerHelper.Clear();
    }
}
