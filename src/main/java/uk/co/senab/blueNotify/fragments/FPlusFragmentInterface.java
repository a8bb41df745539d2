package uk.co.senab.blueNotify.fragments;

public interface FPlusFragmentInterface {

	abstract void onRefresh(boolean isMore);

	abstract void setLoading(boolean show);

}
