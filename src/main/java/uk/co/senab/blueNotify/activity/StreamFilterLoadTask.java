/*
 * Loads news feed categories from the request service, forcing a fresh fetch when aobj[0] is true,
 * and rebuilds the stream pager from them. Categories matching the activity's categoryFilters are
 * left out of mVisible, the list that StreamPagerAdapter reads for its pages and titles. After the
 * pager and fragments refresh, it selects the restored page, else the page with id "nf", else the
 * first page. A null or empty result leaves everything as it was.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.NewsFeedCategory;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class StreamFilterLoadTask extends FPlusAsyncTask
{
  @Override
  protected final Object doInBackground(Object[] aobj)
  {
    boolean flag = ((Boolean[]) aobj)[0].booleanValue();
    Object obj;
    FacebookRequestService facebookrequestservice = activity.getRequestService();
    if(facebookrequestservice != null)
      obj = facebookrequestservice.getNewsFeedCategories(flag);
    else
      obj = null;
    return obj;
  }


	@Override
	protected final void onPostExecute(Object obj) {
		List list = (List) obj;
		super.onPostExecute(list);
        if(list != null && !list.isEmpty()) {
            // Called before categoryFilters is read in the loop below.
            StreamActivity.loadCategoryFilters(activity);
            activity.categories = list;
            activity.mVisible.clear();

			int l = list.size();
    		for(int i1 = 0; i1 < l; i1++)
                if(!NewsFeedCategory.matchesFilters(activity.categories.get(i1), activity.categoryFilters))
                    activity.mVisible.add(activity.categories.get(i1));
			// If every category is filtered out, a single placeholder with id
			// fc_tap_for_filters_id and the tap_to_edit_filters name is added, so mVisible is
			// never empty when the pager is refreshed.
			if(activity.mVisible.isEmpty())
                activity.mVisible.add(new NewsFeedCategory("fc_tap_for_filters_id", activity.getString(R.string.tap_to_edit_filters), 0));
            // mVisible must be complete before this call, because the adapter takes its count,
            // titles and new pages from it. refreshFragments then re-applies the filters to
            // fragments that already exist.
            activity.mPager.getAdapter().notifyDataSetChanged();
            activity.mAdapter.refreshFragments();
			// Example: restoredIndex -1, or 5 when only 3 pages are visible, counts as no saved
			// page. A valid index is applied once and then cleared through forgetRestoredIndex.
			if(activity.restoredIndex < 0 || activity.restoredIndex >= activity.mVisible.size()) {
				// No valid saved page: fall back to the news feed page, else the first one
				l = activity.mVisible.size();
				boolean flag = false;
                    for(int i = 0; i < l; i++) {
                        if("nf".equals(activity.mVisible.get(i).getId())) {
                            activity.mPager.setCurrentItem(i);
                            flag = true;
                            break;
                        }
                    }
                    if(!flag)
                        activity.mPager.setCurrentItem(0);
            } else {
				activity.mPager.setCurrentItem(activity.restoredIndex);
                StreamActivity.forgetRestoredIndex(activity);
            }
        }
    }


	@Override
	protected final void onTaskFinish() {
        activity.setBusy(true);
	}

	@Override
	protected final void onTaskStart() {
		activity.setBusy(false);
	}

    public StreamFilterLoadTask(StreamActivity streamactivity, Context context)
    {
        super(context);
        activity = streamactivity;
    }

	/**
	 * Passes flag and the refresh_filters text to FPlusAsyncTask, unlike the two-argument
	 * constructor above.
	 */
	public StreamFilterLoadTask(StreamActivity streamactivity, Context context, boolean flag)
    {
        super(context, flag, context.getString(R.string.refresh_filters));
        activity = streamactivity;
    }

	final StreamActivity activity;
}
