/*
 * Declares the source-control calls the rest of the program makes on paths in a view, and keeps no
 * state of its own. Queries return booleans, strings, arrays, history elements or state bits. Most
 * calls that change an element report failure by throwing ClearCaseException, while a few of them
 * return normally whatever the outcome. The interface fixes no order between calls; each takes the
 * path or paths it works on.
 */
package com.bravoria.test.ft.cm;

/**
 * The operations of a source-control system on paths in a view. getState returns the bits that
 * ClearCaseState decodes.
 */
public interface ICMAPI
{
  public boolean isAlreadyReservedByCurrentView(String sPath);
  public int getState(String sPath);
  public int getStateForGray(String sPath);
  public String[] getCheckedOutReservedViewTags(String sPath);
  public String getViewStorageDirHost(String sDir);
  public boolean isLatest(String sPath) throws ClearCaseException;
  public boolean isDifferentFromLatest(String sPath) throws ClearCaseException;
  public boolean isModelMultiStream(String sPath);
  public String getVersionIdentifier(String sPath);
  public void addElementToClearCase(String sPath, String sComment, String sElementType) throws ClearCaseException;
  public void registerTypes(String sPath) throws ClearCaseException;
  public void update(String sPath) throws ClearCaseException;
  public void diff(String sPath) throws ClearCaseException;
  public void historyDiff(String sPath, String[] sEventType, String[] sDate) throws ClearCaseException;
  public boolean isMasterOfBranch(String sPath) throws ClearCaseException;
  public void requestMastership(String sPath) throws ClearCaseException;
  public void checkoutNonMastered(String sPath, String sComment) throws ClearCaseException;
  /**
   * Reports success as a boolean and throws no checked exception, unlike rename below, so the
   * caller has to test the result itself.
   */
  public boolean renameFileSystem(String sOldName, String sNewName);
  public void rename(String sOldName, String sNewName) throws ClearCaseException;
  public boolean isVersionDifferent(String sPath) throws ClearCaseException;
  public void checkin(String sPath, String sComment) throws ClearCaseException;
  public boolean isDirInView(String sDir);
  public void reserveCheckout(String sPath) throws ClearCaseException;
  public void unreserveCheckout(String sPath) throws ClearCaseException;
  public boolean isDynamicView(String sPath) throws ClearCaseException;
  public void rmname(String sPath) throws ClearCaseException;
  public void uncheckout(String sPath) throws ClearCaseException;
  public void merge(String sPath, boolean bDirectory, boolean bGraphicTypeManager) throws ClearCaseException;
  /**
   * Neither lookup declares a checked exception, so a caller sees any failure only through what
   * the implementation returns.
   */
  public HistoryElement[] findHistory(String sPath);
  public String[] findCheckouts(String sPath);
  /**
   * Declares no checked exception and returns nothing, so the caller gets no sign of whether a
   * type was set.
   */
  public void setTypeIfNecessary( String sPath, String sType );
  public boolean isFileUnderCM(String sPath);
  /**
   * The four flags are passed through to the implementation as given; this declaration sets no
   * rule on how they combine.
   */
  public void checkout(String sPath, String sComment, boolean bUseHijack, boolean bReserved, boolean bCheckoutDefaultVersion, boolean bPreserveTime) throws ClearCaseException;
}
