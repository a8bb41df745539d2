package uk.co.senab.blueNotify.fragments.listeners;

public interface CountListener {

  public void onCountIncreased(String prefKey, int amountToIncrement);

  public void onCountDecreased(String prefKey, int amountToDecrement);

}
