/*
 * Builds one print writer per trace level (lafj, sys, err, warn, info, debug) from configuration
 * and exposes them as public static fields. initWriters reads each level's on/off flag and
 * destination, picks a console, file, tee or null writer, and stores it both in the writers array
 * and in the matching field. It runs once from the static initializer and again whenever the
 * configuration notifies the LWLog observer registered there. LWLogTimer reads the same writers
 * array, so that array is the state the two classes share.
 */
package lafx.ws.core.log;

import java.util.Observable;
import java.util.Observer;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.io.LWNullPrintWriter;
import lafx.ws.core.io.LWTeePrintWriter;

public class LWLog implements Observer {
   /* LAFW TRACE LEVEL */
   final static int LAF_INDEX = 0;
   /**
    * Each index selects the same level in traceLevelKeys, writerNames and writers, so the three
    * arrays must keep this order.
    */
   final static int SYS_INDEX = 1;
   final static int ERR_INDEX = 2;
   final static int WARN_INDEX = 3;
   final static int INFO_INDEX = 4;
   final static int DEBUG_INDEX = 5;
   final static int UNUSED_INDEX = 6;

   /**
    * Configuration keys holding the boolean that turns each level on; a missing key counts as off.
    */
   final static String[] traceLevelKeys = {"/configuration/lafw/log/tracelevel/laf",
                                           "/configuration/lafw/log/tracelevel/sys",
                                           "/configuration/lafw/log/tracelevel/err",
                                           "/configuration/lafw/log/tracelevel/warn",
                                           "/configuration/lafw/log/tracelevel/info",
                                           "/configuration/lafw/log/tracelevel/debug"
                                         };
   /**
    * Level names appended to the writer config path, e.g. "warn" gives
    * "/configuration/lafw/log/writer/warn".
    */
   final static String[] writerNames = {"lafj", 
                                        "sys", 
                                        "err", 
                                        "warn", 
                                        "info", 
                                        "debug"
                                       };

   /**
    * Sized from writerNames, so initWriters visits six slots.
    */
   static LWLogPrintWriter writers[] = new LWLogPrintWriter[writerNames.length];
   /**
    * Static fields initialize in textual order before the static block, so these six start as null
    * copies of the empty slots and hold real writers only once initWriters has reassigned them.
    */
   public static LWLogPrintWriter lafj = writers[LAF_INDEX];
   public static LWLogPrintWriter sys = writers[SYS_INDEX];
   public static LWLogPrintWriter err = writers[ERR_INDEX];
   public static LWLogPrintWriter warn = writers[WARN_INDEX];
   public static LWLogPrintWriter info = writers[INFO_INDEX];
   public static LWLogPrintWriter debug = writers[DEBUG_INDEX];
   /**
    * Replaced by createLogFormat on every initWriters run.
    */
   static LWAbstractLogFormat logFormat;

   static {
      // An exception here is printed rather than thrown, so class loading continues even if the
      // writers were not built.
      try {
         System.out.println("LWLog: static block");
         initWriters();
         LWConfiguration conf = LWConfiguration.getInstance();
         // Registering this instance lets update rebuild the writers when the configuration
         // notifies its observers.
         conf.addObserver(new LWLog());
      } catch(Exception e) {
         System.err.println(LWLogUtils.toDefaultLogForm("LWLog", "static block", 
                              "LWLogFormat initialization fail : " + e.getMessage()));
         e.printStackTrace();
      }
   }

   /**
    * Private, so the observer made in the static block is the only instance this code creates.
    */
   private LWLog() {
   }

   private static LWAbstractLogFormat createLogFormat() {
      LWAbstractLogFormat lw = null;
      try {
         LWConfiguration conf = LWConfiguration.getInstance();

         // The class named under /configuration/lafw/log/format is loaded through the thread's
         // context class loader and built with its no-argument constructor; it must extend
         // LWAbstractLogFormat.
         lw = (LWAbstractLogFormat)Thread.currentThread().getContextClassLoader().loadClass(
                conf.get("/configuration/lafw/log/format")).newInstance();
      } catch(Exception e) {
         // Any failure, such as a missing key, an unknown class or a class of another type, falls
         // back to the default LWLogFormat.
         lw = new LWLogFormat();
         System.out.println(LWLogUtils.toDefaultLogForm("LWLog", "getLogFormat", "LAFW_LOG_001", 
              "LWLogFormat initialization fail : " + e.getMessage()));
         System.out.println("LWLogFormat is reinitialized with LWLogFormat");
      }
      return lw;
   }

   private static void initWriters() {
      try {
         LWConfiguration conf = LWConfiguration.getInstance();
         // Defaults to false and is passed to every file-backed LWLogWriter.
         boolean autoflush = conf.getBoolean("/configuration/lafw/log/autoflush", false);

         logFormat = createLogFormat();
         String dest = "";
         for(int i = 0; i < writers.length; ++i) {
            System.out.println(traceLevelKeys[i] + " = " + conf.getBoolean(traceLevelKeys[i], false));
            // A missing destination reads as an empty string, which lands in each group's final
            // else branch.
            dest = conf.getString("/configuration/lafw/log/writer" + "/" + writerNames[i], "");

            // The groups differ in console stream and default: lafj, sys and err use System.err
            // and default to console plus file; warn and info use System.out and default to file
            // only, needing "both" for a tee; debug uses System.out and defaults to console plus
            // file.
            switch(i) {
               case LAF_INDEX:
               case SYS_INDEX:
               case ERR_INDEX:
                  if(conf.getBoolean(traceLevelKeys[i], false)) {
                     // Matching ignores case, so "Console" and "CONSOLE" both select the console
                     // writer.
                     if(dest.toLowerCase().equals("console")) {
                        writers[i] = new LWLogPrintWriter(System.err, true);
                     } else if(dest.toLowerCase().equals("file")) {
                        writers[i] = new LWLogWriter(i, autoflush);
                     } else {
                        writers[i] = new LWTeePrintWriter(new LWLogPrintWriter(System.err, true), new LWLogWriter(i, autoflush));
                     }
                  } else {
                     // A disabled level still gets a writer object, so callers can print to it
                     // without a null check.
                     writers[i] = new LWNullPrintWriter();
                  }
                  break;

               case WARN_INDEX:
               case INFO_INDEX:
                  if(conf.getBoolean(traceLevelKeys[i], false)) {
                     if(dest.toLowerCase().equals("console")) {
                        writers[i] = new LWLogPrintWriter(System.out, true);
                     } else if(dest.toLowerCase().equals("both")) {
                        writers[i] = new LWTeePrintWriter(new LWLogPrintWriter(System.out, true), new LWLogWriter(i, autoflush));
                     } else { //file
                        // Any destination other than console or both, including an empty one,
                        // writes to file only.
                        writers[i] = new LWLogWriter(i, autoflush);
                     }
                  } else {
                     writers[i] = new LWNullPrintWriter();
                  } 
                  break;

               case DEBUG_INDEX:
                  if(conf.getBoolean(traceLevelKeys[i], false)) {
                     if(dest.toLowerCase().equals("console")) {
                        writers[i] = new LWLogPrintWriter(System.out, true);
                     } else if(dest.toLowerCase().equals("file")) {
                        writers[i] = new LWLogWriter(i, autoflush);
                     } else {
                        writers[i] = new LWTeePrintWriter(new LWLogPrintWriter(System.out, true), new LWLogWriter(i, autoflush));
                     }
                  } else {
                     writers[i] = new LWNullPrintWriter();
                  }
                  break;
            }
         } 
         // Without copying the new writers into the public fields, callers would keep using the
         // previous ones after a reload.
         lafj = writers[LAF_INDEX];
         sys = writers[SYS_INDEX];
         err = writers[ERR_INDEX];
         warn = writers[WARN_INDEX];
         info = writers[INFO_INDEX];
         debug = writers[DEBUG_INDEX];
         System.out.println("LWLog: initialize success"); 
              
      } catch(Exception e) {
         // If this is reached, the reassignment above is skipped, so the public fields keep their
         // earlier values while the array may be partly rebuilt.
         System.err.println(LWLogUtils.toDefaultLogForm("LWLog", "init", "LAFW_LOG_001", "LWLog initialization fail : " + e.getMessage()));
         e.printStackTrace();
      }
   }
      
   /**
    * Called when the configuration notifies; synchronizing on the single observer keeps two
    * reloads from running initWriters at once.
    */
   public void update(Observable o, Object arg) {
      synchronized(this) {
         initWriters();
      }
   }
}
