package com.bravoria.test.ft.script;

import com.bravoria.test.ft.datapool.BaseDatapoolIterator;
import com.bravoria.test.ft.datapool.impl.Datapool;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;

import org.eclipse.hyades.execution.runtime.datapool.DatapoolException;
import org.eclipse.hyades.execution.runtime.datapool.IDatapool;
import org.eclipse.hyades.execution.runtime.datapool.IDatapoolRecord;

/**
 * The datapool API of a script: the script's datapool, its iterator and the dp* readers of the
 * current record. Without a datapool there is no current record (dpCurrent is null) and the
 * datapool is done.
 */
public class DatapoolScriptSupport
{
  private static FtDebug debug = new FtDebug("datapool");

  private IDatapool datapool = null;
  private BaseDatapoolIterator iterator = null;

  public DatapoolScriptSupport()
  {
  }

  /**
   * Loads the datapool file and makes an iterator of the given class (null: the default
   * iterator) for the equivalence class (-1: the datapool's default).
   */
  public void dpInitialization(File datapoolFile, int equivalenceClassIndex, String iteratorClassName)
  {
    if (!datapoolFile.exists())
      throw new DatapoolException(Message.fmt("datapool.not_found", datapoolFile.getPath()));
    IDatapool dp = Datapool.load(datapoolFile);
    String className = (iteratorClassName == null || iteratorClassName.length() == 0)
      ? Datapool.DEFAULT_ITERATOR_CLASS : iteratorClassName;
    try
    {
      iterator = (BaseDatapoolIterator)Class.forName(className).getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new DatapoolException(Message.fmt("datapool.iterator_error", className, e.toString()));
    }
    datapool = dp;
    if (FtDebug.DEBUG)
      debug.debug("datapool " + datapoolFile + " with iterator " + className);
  }

  /**
   * Uses a datapool and its iterator that the caller made.
   */
  public void dpInitialization(Object datapool, Object iterator)
  {
    this.datapool = (IDatapool)datapool;
    this.iterator = (BaseDatapoolIterator)iterator;
  }

  /**
   * Points the iterator at the first record of the equivalence class (-1: the default one).
   */
  public void dpInitialize(IDatapool datapool, int equivalenceClassIndex, int iterationCount)
  {
    if (iterator == null)
      throw new DatapoolException(Message.fmt("datapool.no_datapool"));
    if (equivalenceClassIndex == -1)
      equivalenceClassIndex = datapool.getDefaultEquivalenceClassIndex();
    iterator.dpInitialize(datapool, equivalenceClassIndex);
  }

  /**
   * Ends the use of the datapool.
   */
  public void dpTermination(boolean save)
  {
    iterator = null;
    datapool = null;
  }

  /**
   * Adopts the datapool and iterator of another support object.
   */
  public void setCurrentdp(DatapoolScriptSupport other)
  {
    datapool = other.datapool;
    iterator = other.iterator;
  }

  public IDatapool getDatapool()
  {
    return datapool;
  }

  /**
   * @return the current record, or null when there is no datapool or no record left
   */
  public IDatapoolRecord dpCurrent()
  {
    if (iterator == null || iterator.dpDone())
      return null;
    return iterator.dpCurrent();
  }

  public boolean dpDone()
  {
    return iterator == null || iterator.dpDone();
  }

  public void dpNext()
  {
    if (iterator != null)
      iterator.dpNext();
  }

  public void dpReset()
  {
    if (iterator != null)
      iterator.dpReset();
  }

  private BaseDatapoolIterator current()
  {
    if (iterator == null)
      throw new DatapoolException(Message.fmt("datapool.no_datapool"));
    if (iterator.dpDone())
      throw new DatapoolException(Message.fmt("datapool.no_more_records"));
    return iterator;
  }

  public Object dpValue(String variableName)
  {
    return current().dpValue(variableName);
  }

  public Object dpValue(int variableIndex)
  {
    return current().dpValue(variableIndex);
  }

  public String dpString(String variableName)
  {
    Object value = dpValue(variableName);
    return value == null ? null : value.toString();
  }

  public String dpString(int variableIndex)
  {
    Object value = dpValue(variableIndex);
    return value == null ? null : value.toString();
  }

  public int dpInt(String variableName)
  {
    return current().dpInt(variableName);
  }

  public int dpInt(int variableIndex)
  {
    return current().dpInt(variableIndex);
  }

  public double dpDouble(String variableName)
  {
    return current().dpDouble(variableName);
  }

  public boolean dpBoolean(String variableName)
  {
    return current().dpBoolean(variableName);
  }
}
