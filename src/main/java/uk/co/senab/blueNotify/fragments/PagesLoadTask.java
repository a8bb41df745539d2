/*
 * Loads pages of the fragment's type through the request service and appends them to the
 * fragment's list, keeping a next-page cursor in the fragment. The progress display is switched by
 * onTaskStart and onTaskFinish.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.PagesResponse;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class PagesLoadTask extends FPlusAsyncTask {

  final PagesListFragment fragment;

  private boolean refresh = false;

  @Override
  protected final Object doInBackground(Object[] params) {
    refresh = (Boolean) params[0];
    // Only refresh loads require a connection; other loads go ahead without checking.
    if (!refresh || checkConnection()) {
      FacebookRequestService service = fragment.getService();
      if (service != null) {
        return service.fetchPages(refresh, fragment.type, fragment.nextUrl);
      }
    }
    return null;
  }

  @Override
  protected final void onPostExecute(Object result) {
    PagesResponse r = (PagesResponse) result;

    super.onPostExecute(r);

    if (r != null && r.getPages() != null && fragment.isAdded()) {
      // A null cursor marks the first page, so old pages are cleared and the fragment reset before
      // adding.
      if (fragment.nextUrl == null) {
        fragment.pages.clear();
        fragment.reset();
      }
      fragment.pages.addAll(r.getPages());
      fragment.adapter.notifyDataSetChanged();

      // A fresh response with no pages ends paging by clearing the cursor.
      if (r.isRefreshedFromFb() && r.getPages() != null && r.getPages().isEmpty()) {
        // This means that there is no more data, so stop nextUrl loops
        fragment.nextUrl = null;
      } else {
        fragment.nextUrl = r.getAfter();
      }

      // Example: a load with refresh false whose response was not refreshed from Facebook calls
      // loadPages(true), and that refresh run then stops the chain.
      if (refresh || r.isRefreshedFromFb()) {
        // Do nothing
      } else {
        fragment.loadPages(true);
      }
    }
  }

  @Override
  protected final void onTaskStart() {
    fragment.showProgress(false);
  }

  @Override
  protected final void onTaskFinish() {
    fragment.showProgress(true);
  }

  public PagesLoadTask(PagesListFragment fragment, Context context) {
    super(context);
    this.fragment = fragment;
  }

}
