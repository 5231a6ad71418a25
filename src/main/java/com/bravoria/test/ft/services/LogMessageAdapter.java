/*
 * Holds one log message: a result code, an event code, a headline and an optional list of
 * name/value properties, with result and event defaulting to BaseLog's info and general codes.
 * Properties are appended in call order, so names may repeat and lookups return the first match.
 */
package com.bravoria.test.ft.services;

import java.util.Vector;

/**
 *   Note : resultCode and eventCode are ILogMessage result and event codes.
 *   The title is a name or headline string.
 *   There may be additional name/value properties.
 */

public class LogMessageAdapter implements ILogMessage, java.io.Serializable
{
    int    resultCode      = BaseLog.RESULT_INFO;
    int    eventCode       = BaseLog.EVENT_GENERAL;
    String headline        = null;
    /**
     * Created by the first setProperty call and null until then, which toString, getPropertyValue
     * and getProperties each check.
     */
    Vector details         = null;

    public String toString()
    {
       LogMessageProperty logMsgPrpty;
       StringBuffer sb = new StringBuffer();
       // For result 1, event 2, headline "X" and one property a=b, the text is "LogMessageAdapter
       // result = 1", "eventCode = 2", "    headline = X" and "    a = b", each line ending in the
       // platform line separator.
       sb.append("LogMessageAdapter  result = " + resultCode);
       sb.append(newline);

       sb.append("eventCode = " + eventCode);
       sb.append(newline);

       sb.append(spaces);
       sb.append("headline = " + headline);

       if ( details != null )
       {

          for ( int i = 0; i < details.size(); i ++)
          {
             logMsgPrpty = (LogMessageProperty)details.elementAt(i);
             sb.append(newline);
             sb.append(spaces);
             sb.append(logMsgPrpty.getName());
             sb.append(" = ");
             sb.append(logMsgPrpty.getValue());

          }
       }

       sb.append(newline);

       return sb.toString();
    }
    
   private final static String newline = System.getProperty("line.separator"); 
   private final static String spaces = "    ";

/**
 *  Constructors.
 */

    public LogMessageAdapter () {}; 

    public LogMessageAdapter (final int result ) { resultCode   = result; };

    public LogMessageAdapter ( final int result, final int event )
      { resultCode   = result;    eventCode    = event; };

    public LogMessageAdapter ( final int result, final int event,
                        final String titleName )
    {
      resultCode = result;
      eventCode  = event;
      headline   = titleName;
    }

   /**
    *   Setters and getters.
    */
    public void setResult ( int result )  { resultCode   = result;   }
    public int  getResult ()              { return resultCode;       }

    public void setEvent ( int event )    { eventCode    = event;    }
    public int  getEvent ()               { return eventCode;        }

    public void setHeadline( String	title ) { headline = title;    }
    public String getHeadline () { return headline; }
 
   public void setProperty( String name, Object value )
   {
        if (details == null){ details = new Vector(); }

           // No check for an existing entry with this name, so a repeated name adds a second entry
           // that getPropertyValue never reaches.
           details.addElement(new LogMessageProperty(name, value));
        }
        
   public void setProperty(LogMessageProperty logMsgProperty)
   {
      // Silently ignores a null property or one with a null or empty name or a null value;
      // otherwise its name and value go into a new entry through the other overload.
      if ( logMsgProperty == null
           || logMsgProperty.getName() == null
           || logMsgProperty.getName().length() ==0
           || logMsgProperty.getValue() ==  null)
         {
            // logMsgProperty is not well-formed.
            return;
         }
      setProperty (logMsgProperty.getName(), logMsgProperty.getValue());
   }

   public Object getPropertyValue( String name )
   {
      if ( details != null )
      {
         for ( int i = 0; i < details.size(); i ++)
         {
             LogMessageProperty logMsgPrpty =
                (LogMessageProperty)details.elementAt(i);
            // Scans in insertion order and returns the first entry whose name equals the argument.
            if (logMsgPrpty.getName().equals(name))
            { return logMsgPrpty.getValue(); }
         }
         return null;
      }
      return null;
   }

   /**
    * Gives null rather than an empty Vector, and otherwise the internal Vector itself, so changes
    * made through it change this message.
    */
   public Vector getProperties()
   { return (((details == null) || details.isEmpty())? null : details); }
}
