/*
 * Scrapes a health-news site's HTML and reports the results to a GetInternetDataCallBack context.
 * The constructor starts StartGetNewPageCount at once: it loads the landing page, sets both page
 * counters to 1, parses its rows into newsList and sends them in a Bundle flagged 10173.
 * startGetInfoListNextPage fetches numbered pages through StartGetInfoNextPage while nowPage is
 * below totalPage. startGetInfoDetail stores a URL and runs StartGetNewDetail, which cuts the
 * article body out of the page and sends it flagged 10175. Request failures report 101721, and
 * exceptions report 101722.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.os.Bundle;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.NewsDetailItem;
import com.dradetor.mobile.register.common.libary.data.NewsItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.Locale;

public class GetInfoList {
    private final Context context;
    /**
     * One instance is reused for every detail request, so each 10175 Bundle carries the same
     * object with its memo overwritten.
     */
    private final NewsDetailItem detailItem;
    private boolean isGetInfoList;
    /**
     * Written by startGetInfoDetail just before StartGetNewDetail runs and read by that task as
     * its URL.
     */
    private String detalUrlString;
    private int nowPage;
    private int totalPage;
    /**
     * parseInfo only appends to this list, so rows from every loaded page build up in it.
     */
    private ArrayList<NewsItem> newsList;
    GetInternetDataCallBack parentFunction;

    public GetInfoList(Context context) {
        this.context = context;
        isGetInfoList = false;
        parentFunction = (GetInternetDataCallBack) context;
        newsList = new ArrayList<NewsItem>();
        detailItem = new NewsDetailItem();
        startGetinfoList();
    }

    public ArrayList<NewsItem> getNewsList() {
        return newsList;
    }

    public void setNewsList(ArrayList<NewsItem> newsList) {
        this.newsList = newsList;
    }

    public boolean isGetProductList() {
        return isGetInfoList;
    }

    public void setGetProductList(boolean productList) {
        this.isGetInfoList = productList;
    }

    public void startGetinfoList() {
        new StartGetNewPageCount().execute();
    }

    public void startGetInfoDetail(String targetUrlString) {
        this.detalUrlString = targetUrlString;
        new StartGetNewDetail().execute();
    }

    /**
     * Example: after the first load nowPage and totalPage are both 1, so this call sends 10177 and
     * starts no request.
     */
    public void startGetInfoListNextPage() {
        if (nowPage < totalPage) {
            nowPage++;
            new StartGetInfoNextPage().execute();
        } else {
            parentFunction.getMessageFromSubClass(10177);
        }
    }

    /**
     * Re-sends the rows already held with flag 10173, or loads the landing page again when the
     * list is empty.
     */
    public void getInfoListBack() {
        if (newsList.size() > 0) {
            Bundle bd = new Bundle();
            bd.putInt("Intent.Flag", 10173);
            bd.putParcelableArrayList("new Info list", newsList);
            parentFunction.getMessageFromSubClassByBundle(bd);
        } else {
            new StartGetNewPageCount().execute();
        }

    }

    private class StartGetNewPageCount extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {


        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String url = "https://hospital.example/healthy/";
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(url);
            taskParams.setTag(101);
            try {
                TaskReturn TaskReturns = NetworkHelper.gets(taskParams);
                if (TaskReturns.getResponseCode() == 200) {
                    // Both counters are reset before parsing, so paging always restarts from a
                    // single known page.
                    nowPage = totalPage = 1;
                    String str = TaskReturns.getResponseMessage();
                    // Parsing can throw when the page lacks the expected table, which ends up in
                    // the catch and reports 101722.
                    parseInfo(str);
                    isGetInfoList = true;
                    /*
                     * Bundle for return
                     */
                    Bundle localBundle = new Bundle();
                    localBundle.putInt("Intent.Flag", 10173);
                    localBundle.putParcelableArrayList("new Info list", newsList);
                    parentFunction.getMessageFromSubClassByBundle(localBundle);
                    // Returns early so the success path never reaches the failure codes below.
                    return null;
                } else {
                    parentFunction.getMessageFromSubClass(101721);
                }
            } catch (Exception e) {
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(101722);
            }

            return null;
        }
    }

    private class StartGetNewDetail extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {


        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String url = detalUrlString;
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(url);
            taskParams.setTag(101);
            try {
                TaskReturn TaskReturns = NetworkHelper.gets(taskParams);
                if (TaskReturns.getResponseCode() == 200) {
                    String str = TaskReturns.getResponseMessage();
                    // Example: for "<div class=\"entry-content\">Hi<script>x</script></div>",
                    // splitting on the div gives "Hi<script>x</script></div>". Cutting at "</div>"
                    // gives "Hi<script>x</script>", and cutting at "<script" leaves "Hi".
                    if (str.indexOf("<div class=\"entry-content\">") > -1) {
                        str = str.split("\\<div class=\"entry-content\"\\>")[1].split("\\</div\\>")[0];
                        if (str.indexOf("<script") > -1)
                            str = str.split("\\<script")[0];
                        detailItem.setReleaseMemo(str);
                    } else {
                        // Pages without the content marker get a fixed fallback text instead of an
                        // error.
                        detailItem.setReleaseMemo("沒有詳細資料。");
                    }
                    /*
                     * Bundle for return
                     */
                    Bundle localBundle = new Bundle();
                    localBundle.putInt("Intent.Flag", 10175);
                    localBundle.putParcelable("Target Info String", detailItem);
                    parentFunction.getMessageFromSubClassByBundle(localBundle);
                } else {
                    parentFunction.getMessageFromSubClass(101721);
                }
            } catch (Exception e) {
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(101722);
            }

            return null;
        }
    }

    private class StartGetInfoNextPage extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The current nowPage is placed in the query as the page number.
            String url = String.format(Locale.getDefault(), "http://info.example/index.php?module=HealthInfo&action=health1_list&page=%d&ng=1", nowPage);
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(url);
            // The page charset is passed with the request so the response text is decoded with it.
            taskParams.setCharsetString("big5");
            taskParams.setTag(101);
            try {
                TaskReturn TaskReturns = NetworkHelper.get(taskParams);
                if (TaskReturns.getResponseCode() == 200) {
                    String str = TaskReturns.getResponseMessage();
                    parseInfo(str);
                    isGetInfoList = true;
                    /*
                     * Bundle for return
                     */
                    Bundle localBundle = new Bundle();
                    localBundle.putInt("Intent.Flag", 10173);
                    localBundle.putParcelableArrayList("new Info list", newsList);
                    parentFunction.getMessageFromSubClassByBundle(localBundle);
                } else {
                    parentFunction.getMessageFromSubClass(101721);
                }
            } catch (Exception e) {
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(101722);
            }

            return null;
        }
    }

    /**
     * Takes the text after the first news-list table marker and splits it into rows on "<tr>". If
     * the marker is missing, index 1 does not exist and an ArrayIndexOutOfBoundsException
     * propagates to the calling task.
     */
    public void parseInfo(String content) {
        content = content.split("<table class='at-depart-news-list'>")[1];
        String[] table = content.split("<tr>");
        String dateString;
        String titleString;
        String urlString;
        // Starts at 1 because piece 0 is the text before the first row.
        for (int i = 1; i < table.length; i++) {
            String[] data = table[i].split("<td>");
            // Rows with fewer than two "<td>" are skipped. In other rows, cell 1 holds the date up to the
            // next '<', and cell 2 holds the link and title in single quotes.
            if (data.length > 2) {
                dateString = data[1].split("<")[0];
                // Example: for a cell "<a href='x.htm' title='T'>", urlString is "x.htm" and
                // titleString is "T".
                urlString = data[2].split("<a href='")[1].split("'")[0];
                titleString = data[2].split("title='")[1].split("'")[0];
                NewsItem item = new NewsItem();
                item.setDateString(dateString);
                item.setUrlString(urlString);
                item.setTitle(titleString);
                newsList.add(item);
            }
        }

    }

    public void nslog(String inString) {
    }
}
