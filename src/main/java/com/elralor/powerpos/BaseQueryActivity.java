/*
 * Queries order records for list screens by date range and pages through them at 50 records per
 * page. A choice in the time spinner or the custom date dialog sets startDate and endDate, resets
 * currentPage to 0 and calls the subclass's queryRecords. The page buttons and the page-choice
 * dialog move currentPage and then call goToPage. goToPage shows the page from pageCache when it
 * is there and queries it otherwise. pageCount stays 0 until updatePageButtons is given the total
 * record count, and onResume re-runs the current query once a range has been chosen.
 */
package com.elralor.powerpos;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.elralor.api.RecordAdapter;
import com.elralor.api.request.OrderRecord;
import com.elralor.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表查詢共用功能
 * - 日期範圍選單
 * - 分頁快取 
 * - 捲動自動載入
 */
public abstract class BaseQueryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    protected Button prePageButton;
    protected Button pageIndexButton;
    protected Button nextPageButton;
    protected Spinner timeSpinner;
    protected ArrayAdapter<String> timeAdapter;
    /**
     * Produces the year-month-day part of every range string sent to queryRecords; setDateRange
     * and the date dialog both use it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Maps a zero-based page index, the same numbering as currentPage, to that page's records.
     * This class only reads and clears the map, so a page missing from it is fetched through
     * queryRecords.
     */
    protected Map<Integer, List<OrderRecord>> pageCache = new HashMap<Integer, List<OrderRecord>>();
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Lets loadRecords return at once while a load is marked as in progress.
     */
    private boolean loading = false;
    /**
     * Set only when loadRecords(true) reloads; the scroll listener loads more only while this is
     * true.
     */
    private boolean hasMoreRecords = false;
    
    /**
     * Zero-based page index; the UI shows it plus one, so page 0 reads as 1.
     */
    protected int currentPage = 0;
    /**
     * Set only in updatePageButtons. While it is 0, onClickNextPage always reports the last page
     * because currentPage + 1 < 0 is false.
     */
    protected int pageCount = 0;
    /**
     * Range bounds in the form yyyy-MM-dd followed by T00:00:00.000Z. They are blank until a range
     * is chosen, and onResume re-queries only when both are non-blank.
     */
    protected String startDate = "";
    protected String endDate = "";
    protected int maxTimeItems = 6;
    /**
     * Built from the last five characters of each formatted date, which are the MM-dd part, joined
     * by '~'.
     */
    protected String dateRangeLabel = "";
    protected List<String> timeOptions = new ArrayList<>();




    /**
     * Limits the number picker to pages 1 to pageCount and presets it to the current page shown
     * one-based. OK converts the choice back to a zero-based index and navigates only when that
     * index differs from currentPage.
     */
    private void showPageChoiceDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.txtChiocePage);
        dialog.setContentView(R.layout.query_page_chioce);

        Button btOk      = dialog.findViewById(R.id.btOk);
        Button btCancel  = dialog.findViewById(R.id.btCancel);
        final NumberPicker picker = dialog.findViewById(R.id.numberPicker1);

        picker.setMaxValue(pageCount);
        picker.setMinValue(1);
        picker.setValue(currentPage+1);
        picker.setWrapSelectorWheel(false);

        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(picker.getValue() <= pageCount){
                    if ((picker.getValue() -1) != currentPage) {
                        // The picker is one-based, so picking 3 sets currentPage to 2.
                        currentPage = picker.getValue() - 1;
                        goToPage(currentPage);
                    }
                }else{
                    showAlertById(R.string.alertPage01);
                }

                // The dialog closes after OK whether the dialog navigated, showed an alert or did
                // nothing.
                dialog.dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // now that the dialog is set up, it's time to show it
        dialog.show();
    }
    /**
     * 發送 API 查詢交易紀錄
     */
    private void loadRecords(boolean immediately) {
        // Returns early while a load is flagged. Otherwise it flags a load, and on a reload it
        // clears the list and allows further loads. Both modes then query today's range.
        if( loading) return;

        this.loading = true;
        if( immediately) {                    // 重新整理動作 (reload)
            if( getRecordAdapter() != null) getRecordAdapter().clearRecords();
            this.hasMoreRecords = true;

        }else {                               // 捲動載入動作 (loadmore)
            if( getRecordAdapter() != null) getRecordAdapter().getCount();
        }
        // Reload and load-more both end here, which resets currentPage to 0 and queries today's
        // records.
        this.setDateRange(0);
    }

    protected void updatePageIndexText() {
        // Shows the one-based page over pageCount, for example '1 / 4' when currentPage is 0 and
        // there are 4 pages.
        pageIndexButton.setText((currentPage +1) + " / " + pageCount);
    }

    /**
     * 切換設定的日期範圍
     */
    private void setDateRange(int nUserSelect) {
    
        // Maps a spinner position to a start date counted back from today, with today as the end.
        // Positions 1, 2 and 3 cover 3, 7 and 30 days including today; for example, 1 steps back 2
        // days, so today and the two days before it are included.
        String startDateStr = "";
        String endDateStr = "";

        Calendar calendar = Calendar.getInstance();
        Date nowDate = calendar.getTime();

        startDateStr = dateFormat.format(nowDate);
        endDateStr = dateFormat.format(nowDate);

        // Cases that don't assign the end keep the today value set above. A value with no case
        // leaves both bounds at today.
        switch (nUserSelect) {

            // 今日
            case 0:
                startDateStr = dateFormat.format(nowDate);
                endDateStr   = dateFormat.format(nowDate);
                break;

            // 近三日
            case 1:
                calendar.add(Calendar.DATE, -2);
                startDateStr = dateFormat.format(calendar.getTime());
                endDateStr   = dateFormat.format(nowDate);
                break;

            // The value 20 falls through to the one-week range.
            case 20:
            // 一週
            case 2:
                calendar.add(Calendar.DATE, -6);
                startDateStr = dateFormat.format(calendar.getTime());
                break;

            // 一個月
            case 3:
                calendar.add(Calendar.DATE, -29);
                startDateStr = dateFormat.format(calendar.getTime());
                break;

            // 選擇日期
            case 4:
                // The dialog sets the dates and sends the query itself, so none of the code below
                // runs for this case.
                showDateRangeDialog();
                return;

        }

        // 日期共通格式/加上時分秒
        startDateStr += "T00:00:00.000Z";
        // Both bounds get the same midnight suffix, so the end string names the start of the end
        // day.
        endDateStr   += "T00:00:00.000Z";

        startDate   = startDateStr;
        endDate     = endDateStr;

        // 查詢時第一頁開始
        this.currentPage = 0;

        // The new dates are already stored when this check runs, but no query is sent without a
        // device number.
        if (StringUtils.isBlank(this.getDeviceNumber())) {
            showAlertById(R.string.alertTerminalNo);
            return;
        }

        // The page goes out as a decimal string, '0' for the first page.
        queryRecords(startDate, endDate, "" + currentPage);
    }

    // 取得交易紀錄列表的 adapter，沒有時建立一個
    protected RecordAdapter getRecordAdapter() {
        // Looks the list up on every call and installs an empty adapter the first time, so callers
        // always get the list's own adapter. It needs lv_record in the current layout.
        ListView lvRecord = findViewById(R.id.lv_record);

        RecordAdapter recordAdapter = (RecordAdapter) lvRecord.getAdapter();

        if (recordAdapter == null) {
            recordAdapter = new RecordAdapter(this, null);
            lvRecord.setAdapter(recordAdapter);
        }

        return recordAdapter;
    }

    protected void clearPageCache() {
        this.pageCache.clear();
    }

    protected void showCachedPage() {
        // Does nothing while the cache is empty; otherwise the current page's list replaces what
        // the adapter holds.
        if( this.pageCache == null || this.pageCache.size() == 0) return;

        List<OrderRecord> list = this.pageCache.get( this.currentPage);

        this.getRecordAdapter().clearRecords();
        this.getRecordAdapter().addRecords( list);
    }

    //----------------------------------------------------------
    // - Events
    protected abstract void queryRecords(String startDate, String endDate, String page);

    /**
     * Swipe refresh is disabled in setupRecordList, so this listener is left empty.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * 更新列表下方 - 上下頁按鈕狀態(enabled)
     *
     * @param recordCount
     */
    protected void updatePageButtons(int recordCount) {
        // Zero records disables all paging controls and shows 0/0; otherwise pageCount is
        // recordCount divided by 50, rounded up.
        if (recordCount == 0) {
            pageIndexButton.setText("0/0");
            prePageButton.setEnabled(false);
            nextPageButton.setEnabled(false);
            pageIndexButton.setEnabled(false);

            return;
        }
        else {
            // Integer ceiling division: 1 to 50 records give 1 page, 51 give 2, 100 give 2 and 101
            // give 3.
            this.pageCount = (recordCount - 1 + 50) / 50;
            pageIndexButton.setText((currentPage+1) + " / " + pageCount);

            // Both directions stay enabled, and the click handlers stop at the first and last page
            // themselves.
            prePageButton.setEnabled(true);
            nextPageButton.setEnabled(true);
            pageIndexButton.setEnabled(true);
        }
    }

    protected void goToPage(int page) {
        // showCachedPage reads currentPage rather than page, so currentPage must already equal
        // page, as it does at each call shown here. The index text updates immediately whether the
        // page came from the cache or a query.
        List<OrderRecord> cached = this.pageCache.get( page);
        if( cached == null)
            this.queryRecords(startDate, endDate, ""+page);
        else
            this.showCachedPage();

        updatePageIndexText();
    }
    /**
     * 下一頁
     *
     * @param view
     */
    public void onClickNextPage(View view) {
        if (checkSessionTimeout()) {
            return;
        }

        // Moves forward only while the next zero-based index is below pageCount; for example, with
        // 3 pages currentPage can reach 2.
        if( this.currentPage +1 <  pageCount) {
            this.currentPage++;
            this.goToPage( currentPage);
        }else{
            showAlert("最後一頁");
        }
    }

    //第幾頁
    public void onClickPageChioce(View view) {
        if (checkSessionTimeout()){ return; }
        showPageChoiceDialog();
    }

    /**
     * 上一頁
     *
     * @param view
     */
    public void onClickPrePage(View view) {
        if (checkSessionTimeout()) {
            return;
        }

        // Stops at page 0 and shows an alert instead of moving.
        if( this.currentPage -1 >= 0) {
            this.currentPage--;
            this.goToPage( this.currentPage);
        }else{
            showAlert("第一頁");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-runs the last chosen range at the current page on return to the screen; nothing is
        // queried before a range has been chosen.
        if (!StringUtils.isBlank(startDate) && !StringUtils.isBlank(endDate)) {
            String page = "" + currentPage;
            queryRecords(startDate, endDate, page);

            updatePageIndexText();
        }
    }

    protected void bindViews() {
        // Every lookup uses findViewById, so this must run after a layout holding these views has
        // been set. It binds the paging buttons, then sets up the scroll loader and fills the time
        // spinner.
        pageIndexButton = findViewById(R.id.btPageIdx);
        prePageButton = findViewById(R.id.btPrePage);
        nextPageButton = findViewById(R.id.btNextPage);

        this.setupRecordList();
        this.setupTimeSpinner();
    }

    /**
     * 設定交易紀錄資料表
     */
    protected void setupRecordList() {
        ListView lvRecord = findViewById(R.id.lv_record);

        lvRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Triggers when the last item is visible in a non-empty list, and loads more only
                // if hasMoreRecords was set by a reload.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    if (BaseQueryActivity.this.hasMoreRecords) {
                        loadRecords(false);
                    }
                }
            }
        });

        swipeRefresh = findViewById(R.id.srl_record);
        // Pull-to-refresh is turned off, leaving scrolling and the spinner as the ways to load
        // records.
        swipeRefresh.setEnabled( false);
    }

    /**
     * 設定時間下拉選單
     */
    protected void setupTimeSpinner() {
        this.timeSpinner = findViewById(R.id.spinnerTime);

        // The order of these five options matches setDateRange's cases 0 to 4, and index 4 opens
        // the custom date dialog.
        this.timeOptions.add( getString(R.string.listOrderTime0));
        this.timeOptions.add( getString(R.string.listOrderTime1));
        this.timeOptions.add( getString(R.string.listOrderTime2));
        this.timeOptions.add( getString(R.string.listOrderTime3));
        this.timeOptions.add( getString(R.string.listOrderTime4));

        this.timeAdapter = new ArrayAdapter<>(getApplicationContext(), //上下文
                R.layout.spinner_style,
                this.timeOptions);

        this.timeAdapter.setDropDownViewResource(R.layout.spinner_style);

        this.timeSpinner.setAdapter(timeAdapter);

        this.timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if( checkSessionTimeout()) return;

                Log.d( "EACH-BaseQueryActivity", ""+position);
                Log.d( "EACH-BaseQueryActivity", ""+id);
                Log.d( "EACH-BaseQueryActivity", ""+position);

                // maxTimeItems is five fixed options plus one slot for the custom range label; a
                // full list means that label was added, and selecting any other option removes it.
                if( maxTimeItems == timeOptions.size() && position != maxTimeItems - 1) {
                    timeOptions.remove(maxTimeItems - 1);
                }

                // Positions map one-to-one onto setDateRange. Position 5, the custom label, has no
                // case here, so selecting it starts no query.
                switch( position) {
                    case 0:
                        setDateRange(0);
                        break;

                    case 1:
                        setDateRange(1);
                        break;

                        // 一週、一個月、選擇日期(自定範圍)
                    case 2:
                        setDateRange(2);
                        break;

                    case 3:
                        setDateRange(3);
                        break;

                    case 4:
                        setDateRange(4);
                        break;
                }
             }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.d( "EACH-BaseQueryActivity", "date onNothingSelected");
            }

        });
    }

    // 交易紀錄 選擇日期 Dialog
    public void showDateRangeDialog()
    {
        // Limits both pickers to the last three months up to now. OK checks the order of the
        // dates, stores the range and queries page 0; Cancel puts the spinner back on today.
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.txtChioceDate);
        dialog.setContentView(R.layout.query_date_chioce);

        Button btOk         = dialog.findViewById(R.id.btOk);
        Button btCancel     = dialog.findViewById(R.id.btCancel);
        final DatePicker startPicker  = dialog.findViewById(R.id.dateStart);
        final DatePicker endPicker    = dialog.findViewById(R.id.dateEnd);

        Calendar instance = Calendar.getInstance();                          //取當前時間，設定最大值
        // The maximum is taken before stepping back three months, so the allowed range ends at the
        // current moment.
        long maxTimeInMillis = instance.getTimeInMillis();
        instance.add(Calendar.MONTH, -3);
        long minTimeInMillis = instance.getTimeInMillis();   //計算最小值

        startPicker.setMaxDate( maxTimeInMillis);
        startPicker.setMinDate( minTimeInMillis);
        endPicker.setMaxDate(maxTimeInMillis);
        endPicker.setMinDate( minTimeInMillis);

        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            Calendar calendarStart = Calendar.getInstance();
            Calendar calendarEnd   = Calendar.getInstance();
            long days;

            // Both calendars start from the same instant before the date is set, so they share a
            // time of day and their difference divides into whole days.
            calendarStart.setTimeInMillis(0);
            calendarStart.set(startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth());
            calendarEnd.setTimeInMillis(0);
            calendarEnd.set(endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
            // 86,400,000 ms per day.
            days = (calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis())/(1000*60*60*24);

            // A start after the end gives a negative count, which keeps the dialog open with an
            // alert; equal dates give 0 and are accepted.
            if( days < 0) {
                showAlertById(R.string.alertDateEndStart);
            } else {
                dialog.dismiss();

                String strDateStart = dateFormat.format(calendarStart.getTime());
                String strDateEnd   = dateFormat.format(calendarEnd.getTime());

                dateRangeLabel = StringUtils.right(strDateStart, 5) + "~" + StringUtils.right(strDateEnd, 5);


                // The label is appended only while the list holds fewer than maxTimeItems entries.
                // Selecting index 5 then calls the spinner listener, whose switch has no case 5,
                // so no second query starts there.
                if( maxTimeItems  > timeOptions.size()) {
                    timeOptions.add(dateRangeLabel);
                    timeSpinner.setSelection( maxTimeItems -1);
                }

                // Same midnight-suffix form that setDateRange uses.
                startDate = strDateStart + "T00:00:00.000Z";
                endDate   = strDateEnd + "T00:00:00.000Z";
                currentPage = 0;
                queryRecords(startDate, endDate, "" + currentPage);
            }
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Reselects today, which runs setDateRange(0) through the spinner listener whenever
            // the selection actually changes.
            timeSpinner.setSelection(0);
        }
    });

    // now that the dialog is set up, it's time to show it
        dialog.show();
}

}
