package uk.co.senab.blueNotify.fragments;

/**
 * Contract for fragments that refresh content and report loading progress.
 */
public interface FPlusFragmentInterface {

	abstract void setRefreshing(boolean isMore);

	abstract void setLoading(boolean done);

}
