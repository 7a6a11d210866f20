/*
 * Downloads an RSS feed in a background task, turns each item element into a NewsItem and passes
 * the list to the hosting Context through GetInternetDataCallBack. The constructor starts the
 * first fetch. StartGetNewPageCount clears newsList, sets both page counters to 1 and calls
 * parseNews, which appends to the same list that the callback bundle then carries. getNewsListBack
 * resends the cached list with no network call when it has items, and fetches again when it is
 * empty. Failures are not thrown to the caller; they are reported through getMessageFromSubClass
 * with an integer code.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.os.Bundle;

import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.NewsItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetNewsList{
    
    /**
     * Page counters read by startGetNewsListNextPage; the fetch task sets both to 1 after each
     * successful download.
     */
    private int totalPage;
    private int nowPage;
    /**
     * Cleared and refilled by the fetch task and read by getNewsListBack, so it holds the result
     * of the last successful parse.
     */
    private final ArrayList<NewsItem> newsList;
    private final GetInternetDataCallBack parentFunction;
    
    public GetNewsList(Context mContext) {//initial
        // The cast throws ClassCastException unless the Context implements
        // GetInternetDataCallBack.
        this.parentFunction = (GetInternetDataCallBack) mContext;
        newsList = new ArrayList<>();
        // Building the object is enough to start a download; callers do not need to call
        // startGetNewsList first.
        startGetNewsList();
    }
    
    public void startGetNewsList() {
        new StartGetNewPageCount().execute();
    }
    
    /**
     * Sends the same flag and key as the fetch task, so the host cannot tell a cached reply from a
     * fresh one; an empty list starts a new download instead.
     */
    public void getNewsListBack() {
        if (newsList.size() > 0) {
            Bundle args = new Bundle();
            args.putInt("Intent.Flag", 10083);
            args.putParcelableArrayList("new News list", newsList);
            parentFunction.getMessageFromSubClassByBundle(args);
        } else {
            new StartGetNewPageCount().execute();
        }
    }
    
    /**
     * Only moves nowPage forward while it is below totalPage, otherwise reports 10087; it starts
     * no download itself.
     */
    public void startGetNewsListNextPage() {
        if (nowPage < totalPage) {
            nowPage++;
        } else {
            parentFunction.getMessageFromSubClass(10087);
        }
    }

    /**
     * Pull-parses the XML and appends one NewsItem per closing item tag; link, title, pubDate and
     * description only fill an item once one has been opened, so channel-level tags with those
     * names before the first item are ignored. Parse errors propagate to the caller.
     */
    public void parseNews(String xmlString) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xmlString));
        NewsItem item = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    switch (name) {
                        case "item":
                            item = new NewsItem();
                            break;
                        case "link":
                            if (item != null) {
                                // nextText reads the element text and leaves the parser on the end
                                // tag, so the next() at the bottom of the loop moves past it.
                                item.setUrlString(parser.nextText());
                            }
                            break;
                        case "title":
                            if (item != null) {
                                item.setTitle(parser.nextText());
                            }
                            break;
                        case "pubDate":
                            if (item != null) {
                                // Converts the raw RSS date into the year/month/day hour:minute
                                // pattern passed here before storing it.
                                item.setDateString(
                                        AboutTimeClass.parserRss_pubDate(
                                                parser.nextText(), "yyyy/MM/dd HH:mm"));
                            }
                            break;
                        case "description":
                            if (item != null) {
                                item.setMessage(parser.nextText());
                            }
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Adding on the end tag means the item is stored only after all of its child
                    // tags have been read.
                    if (parser.getName().equals("item")) {
                        newsList.add(item);
                    }
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Runs the download and parse through the project's AsyncTask and calls the host callbacks
     * from inside doInBackground.
     */
    private class StartGetNewPageCount extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(
                    "https://hospital.example/rss/"
            );
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.gets(taskParams);
                // Only HTTP 200 replaces the list; any other code leaves the previous list
                // untouched and reports 100821.
                if (taskReturn.getResponseCode()==HttpsURLConnection.HTTP_OK) {
                    newsList.clear();
                    totalPage = nowPage = 1;
                    parseNews(taskReturn.getResponseMessage());
                    Bundle args = new Bundle();
                    args.putInt("Intent.Flag", 10083);
                    args.putParcelableArrayList("new News list", newsList);
                    parentFunction.getMessageFromSubClassByBundle(args);
                } else {
                    parentFunction.getMessageFromSubClass(100821);
                }
            } catch (Exception e) {
                // Any exception, including a parse error after the clear, reports 100822; the list
                // then holds only the items parsed before the error.
                e.printStackTrace();
                parentFunction.getMessageFromSubClass(100822);
            }
            return null;
        }
    }
}
