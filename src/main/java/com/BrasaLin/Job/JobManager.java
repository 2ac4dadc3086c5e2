/*
 * Runs background jobs that live under a home folder. It builds the file paths for each job, loads
 * a job record and a parameter tree, creates a job class by name and starts it on a thread it
 * registers. Listener and query calls go to a JobCache that is created on first use, and their
 * failures go to ExceptionMonitor instead of being thrown. Command-line arguments can start a run
 * through runFromArgs, which reads the option, path and name values and passes them to runJob.
 * Messages, file suffixes and folder names come from a static string table that is filled when the
 * class loads.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ReflectionNameMapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class JobManager {
  /**
   * The single shared instance, created by the first getInstance call.
   */
  static JobManager instance;

  String jobDirectory = "";
  String jobName = "";
  String jobPath = "";

  /**
   * selectJob resets this to false at its start and sets it to true only when one of its two
   * candidate folders exists.
   */
  boolean jobFound = false;

  /**
   * Holds the error from the last selectJob call that did not find the job or that threw.
   */
  Exception lastError = null;

  /**
   * When this is empty, getHomeDirectory uses the shared application home as its base.
   */
  String customHomeDirectory = "";
  String workDirectory = "";

  JobRegistry registry = new JobRegistry();
  /**
   * getEngine creates this on first use from the home directory in effect at that moment.
   */
  JobCache    engine   = null;

  public static final String encodedDefault;
  private static final String[] strings;

  //Decodes the packed string table.
  static{
    String[] decoded  = new String[19]; java.util.Arrays.fill(decoded, "");
    int      count    = 0;
    String   packed   = "";
    int      length   = "".length();
    int      size     = 7;
    int      index    = -1;
    int      key      = 45;
    boolean  lastPart = false;

    // Each pass takes the chunk of size characters after index and XORs every character with key
    // combined with a mask picked by the character's position modulo 7. The character just after
    // the chunk gives the size of the next chunk.
    while (!packed.isEmpty()){
      index++;
      char[] chars = packed.substring(index, index + size).toCharArray();
      for(int n = 0; n < chars.length; n++){
        int mask;
        switch(n % 7){
          case 0:
            mask = 7;
            break;
          case 1:
            mask = 59;
            break;
          case 2:
            mask = 39;
            break;
          case 3:
            mask = 12;
            break;
          case 4:
            mask = 63;
            break;
          case 5:
            mask = 52;
            break;
          default:
            mask = 35;
            break;
          }
        chars[n] = (char)(chars[n] ^ (key ^ mask));
        }
      //End for.
      decoded[count++] = new String(chars).intern();

      // Once the current input is used up, the loop runs one more input with a new key and
      // starting size, then stops.
      if((index += size) < length){
        size = packed.charAt(index);
        continue;
        }
      //End if.
      if(lastPart){
        break;
        }
      //End if.
      lastPart = true;
      packed   = "";
      length   = "".length();
      size     = 14;
      index    = -1;
      key      = 57;
      }
    //End while.
    strings        = decoded;
    encodedDefault = strings[9];
    }

  JobManager(){
  }

  /**
   * Creates the instance lazily on the first call and returns that same object on every later
   * call.
   */
  public static JobManager getInstance(){
    if(JobManager.instance == null){
      JobManager.instance = new JobManager();
      }
    //End if.
    return JobManager.instance;
    }

  //Joblistener attachment methods
  public void removeTask(JobListener task){
    // Engine failures, including a home folder that cannot be created, are recorded in
    // ExceptionMonitor and not passed to the caller. The query methods below then return false or
    // null.
    try{
      getEngine().removeListener(task);
      }
    catch(Exception e){
      ExceptionMonitor.add(e);
      }
    }

  public void addTask(JobListener task){
    try{
    getEngine().addListener(task);
      }
    catch(Exception e){
      ExceptionMonitor.add(e);
      }
    }

  public void setHandler(String jobName, JobListener2 handler){
    try{
      getEngine().addRegistration(jobName, handler);
      }
    catch(Exception e){
    ExceptionMonitor.add(e);
      }
    }

  public boolean hasTask(JobListener task){
    try{
      return getEngine().hasListener(task);
      }
    catch(Exception e){
      ExceptionMonitor.add(e);
      }
    return false;
    }

  public boolean containsHandler(String jobName, JobListener2 handler){
    try{
      return getEngine().hasRegistration(jobName, handler);
      }
    catch(Exception e){
      ExceptionMonitor.add(e);
      }
    return false;
    }

  public void removeListener(JobListener2 handler){
    try{
      getEngine().removeRegistrations(handler);
      }
    catch(Exception e){
      ExceptionMonitor.add(e);
      }
    }

  //Registry
  public ConnectionConfig getRegistry(){
    return this.registry;
    }

  //Engine.
  public JobCache getEngine() throws Exception{
    // The engine is built only once, so changing the home with setCustomHome later does not move
    // an engine that already exists.
    if(this.engine == null){
      this.engine = new JobCache(getHomeDirectory());
      }
    //End if.
    return this.engine;
    }

  //Job control methods.
  public void loadJobs(ArrayList<String> jobIDs){
    try{
      // A null list does nothing. loadJob catches its own errors, so every ID is tried even when
      // an earlier one fails.
      if(jobIDs == null){
        return;
        }
      //End if.
      for(var n=0; n<jobIDs.size(); n++){
        var name = jobIDs.get(n);
        loadJob(name);
        }
      //End for.
      }
    catch(Exception e){
      ExceptionMonitor.add(e);
      }
    }

  public void loadJob(String jobName){
    try{
      getEngine().removeJob(jobName);
      }
    catch(Exception e){
      ExceptionMonitor.add(e);
      }
    }

  public JobRecord getJobStatus(String jobName){
    try{
      return getEngine().getJob(jobName);
      }
    catch(Exception e){
      ExceptionMonitor.add(e);
      }
    return null;
    }

  public ArrayList<String> listJobs(JobState state){
    var r = new ArrayList<String>();
    try{
      r = getEngine().listJobsByState(state);
      }
    catch(Exception e){
      ExceptionMonitor.add(e);
      // On failure the result is reset, so the caller gets an empty list and never a partial one.
      r = new ArrayList<String>();
      }
    return r;
    }

  public ArrayList<String> listAllJobNames(){
    var r = new ArrayList<String>();
    try{
      r = getEngine().listAllJobNames();
      }
    catch(Exception e){
      ExceptionMonitor.add(e);
      r = new ArrayList<String>();
      }
    return r;
    }

  public void runJob(String jobName, String className) throws Exception{
    // Both files are checked before anything is loaded. A missing config file or log file throws
    // with a table message followed by the job name.
    var jobPath    = getJobConfigPath(jobName);
    var params     = getJobLogPath(jobName);

    var f0  = new File(jobPath);
    var f1  = new File(params);

    try{
      if(f0.exists() != true){
        throw new Exception(strings[12] + jobName);
      }//End if
      }
    catch(Exception e){
      throw e;
      }

    try{
      if(f1.exists() != true){
        throw new Exception(strings[6] + jobName);
        }
      }
    catch(Exception e){
      throw e;
      }//End if

    //Get job.
    JobRecord job = JobRecord.loadJob(jobPath);

    //Get params.
    var d = new ParameterTree();
    d.read(params);

    //Setup job.
    var u      = ReflectionNameMapper.remapDescriptor(className);
    // The class name is remapped before it is looked up, and the class needs a no-argument
    // constructor that newInstance can call.
    var class_ = Class.forName(u);
    var inst   = class_.newInstance();

    //Check the type.
    try{
      // Checking the type before the cast gives a clear message instead of a ClassCastException.
      if(!(inst instanceof JobBase)){
        throw new Exception(strings[2] + className + "");
      }//End if

      }
    catch(Exception e){
      throw e;
      }

    //Cast ir.
    var task = (JobBase)inst;

    //Start the thread.
    var thread = new JobThread(task, d, job, jobPath);
    // The thread is added to the registry before it starts.
    this.registry.add(thread);
    thread.start();
    }

  //File paths.
  public String getJobDataPath(String jobName) throws Exception{
    var h = this.getHomeDirectory();
    // Each path method joins the home directory, a separator, the job name and a fixed suffix from
    // the table. With home H and job A, the result is H, the separator, A and then the suffix.
    var j = h + File.separator + jobName + strings[1];
    return j;
    }

  public String getJobConfigPath(String jobName) throws Exception{
    var h = this.getHomeDirectory();
    var j = h + File.separator + jobName + strings[10];
    return j;
    }

  public String getJobLogPath(String jobName) throws Exception{
    var h = this.getHomeDirectory();
    var j = h + File.separator + jobName + strings[18];
    return j;
    }

  public String getJobTempPath(String jobName) throws Exception{
    var h = this.getHomeDirectory();
    var j = h + File.separator + jobName + strings[8];
    return j;
    }

  public void setWorkDirectory(String path) throws Exception{
    var dir = new File(path);
    try{
      if(dir.exists() == true){
        //Do nothing. The folder already exists.
        }
      else{
        // mkdirs returns false when the folder cannot be created. The throw then comes before the
        // assignment below, so the stored work directory keeps its old value.
        if(dir.mkdirs() == true){
          //Do nothing. The folder was created.
          }
        else{
          throw new Exception(strings[11] + path);
          }
        //End if.
        }
      }
    catch(Exception e){
      throw e;
      }
    this.workDirectory = path;
    }

  public String getWorkDirectory() throws Exception{
    var out = "";

    //If it was set to a deifferentr path, use instead.
    if(workDirectory.equals("") != true){
      var dir = new File(workDirectory);

      try{
        if(dir.exists() == true){
          //Do nothing. The folder already exists.
          }
        else{
          if(dir.mkdirs() == true){
            //Do nothing. The folder was created.
          }
          else{
            throw new Exception(strings[11] + workDirectory);
          }
        }
        //End if.
        }
      catch(Exception e){
        throw e;
        }
      //End try.
      out = workDirectory;
      }
    else{
      out = SharedApplicationData.singleton().homeDirectory() + File.separator + strings[0];
      var dir = new File(out);

      try{
        if(dir.exists() == true){
          //Do nothing. The folder already exists.
          }
        else{
          if(dir.mkdirs() == true){
            //Do nothing. The folder was created.
            }
          else{
            throw new Exception(strings[11] + out);
            }
          //End if.
          }
        }
      catch(Exception e){
        throw e;
        }
      //End if.
      }
    //End if.
    return out;
    }

  String getHomeDirectory() throws Exception{
    var defaultHome = SharedApplicationData.singleton().homeDirectory();

    // A custom home replaces the shared home whenever it is not empty.
    if(customHomeDirectory.equals("") != true){
      defaultHome = customHomeDirectory;
      }

    //Make sure the home path exists.
    var directory = defaultHome + File.separator + strings[14];
    var folder    = new File(directory);

    try{
      if(folder.exists() == true){
        //Do nothing. The folder already exists.
        }
      else{
        // A failure here reaches every path method and getEngine, since each of them calls this
        // method.
        if(folder.mkdirs() == true){
          //Do nothing. The folder was created.
          }
        else{
          //Throw an exception and fail here.
          throw new Exception(strings[7] + directory);
          }
      }
      }
    catch(Exception e){
      throw e;
      }
    //Return the default home if it exists.
    return directory;
    }

  //Command line argument methods.
  public String getNameArgument(String[] arg){
    if(arg == null){
      return "";
      }
    //End if.
    for(int n = 0; n < arg.length - 1; n++){
      String flag = arg[n];
      String value = arg[n + 1];

      if(flag.equals(strings[16])){
        return value;
        }
      //End if.
      }
    //End for.
    return "";
    }

  public String getPathArgument(String[] arg){
    if(arg == null){
      return "";
      }
    //End if.
    for(int n = 0; n < arg.length - 1; n++){
      String flag = arg[n];
      String value = arg[n + 1];

      if(flag.equals(strings[3])){
        return value;
        }
      //End if.
      }
    //End for.
    return "";
    }

  public String getOptionArgument(String[] arg){
    if(arg == null){
      return "";
      }
    //End if.
    for(int n = 0; n < arg.length - 1; n++){
      String flag = arg[n];
      String value = arg[n + 1];

      if(flag.equals(strings[13])){
        return value;
        }
      //End if.
      }
    //End for.
    return "";
    }

  public boolean hasRequiredArgs(String[] arg){
    try{
      String opt  = getOptionArgument(arg);
      String path = getPathArgument(arg);

      // Both the option and the path must be non-empty; the name is optional.
      if(opt.equals("")){
        return false;
        }
      //End if.

      if(path.equals("")){
        return false;
        }
      //End if.
      return true;
      }
    catch(Exception e){
      e.printStackTrace();
      }
    return false;
    }

  public void runFromArgs(String[] args){
    try{
      // runJob receives the path value as the job name and the option value as the class name. Any
      // failure is printed and not rethrown.
      String opt  = getOptionArgument(args);
      String path = getPathArgument(args);
      String name = getNameArgument(args);

      // A name of one character or none is ignored; a longer name sets the ExceptionMonitor path.
      if(name.length() > 1){
        ExceptionMonitor.instance().setPath(name);
        }
      //End if

      runJob(path, opt);
      }
    catch(Exception e){
      e.printStackTrace();
      }
    }

  public void setCustomHome(String path){
    this.customHomeDirectory = path;
    }

  public String getCustomHome(){
    return this.customHomeDirectory;
    }

  //File manipulation methods.
  public void selectJob(String training, String job){
    try{
      jobFound = false;
      // The first place checked is the job folder directly inside training.
      var jobDir  = training + File.separator + job;
      var plDir   = new File(training);
      var jobTest = new File(jobDir);

      if(jobTest.exists() == true){
        //We are done.
        jobName      = job;
        jobDirectory = training;
        jobPath      = jobDir;
        jobFound     = true;
        return;
        }
      //End if.

      //Not found. Look two levels up.
      var parent      = plDir.getParentFile();
      // The fallback looks in a fixed folder under the grandparent of training. For /a/b/c it
      // checks /a/b/c/job first, then /a/, the folder name, and job. jobDirectory stays training
      // even when the fallback matches. If training has fewer than two parent levels,
      // getParentFile returns null, and the NullPointerException is stored in lastError and
      // rethrown.
      var parentPreep = parent.getParentFile();

      //Build the alternate path.
      var secondPath   = parentPreep.getPath() + File.separator + strings[15];
      var secondDir    = secondPath + File.separator + job;
      var secondTest   = new File(secondDir);

      if(secondTest.exists() == true){
        //Set the paths.
        jobName      = job;
        jobDirectory = training;
        jobPath      = secondDir;
        jobFound     = true;
        return;
        }
      //End if.
      //Record an error. The job is not found.
      lastError = new Exception(strings[4] + job + strings[17] + training);
      return;
      }
    catch(Exception e){
      lastError = e;
      throw e;
      }
    }

  public String createTempDirectory(){
    var tease = "";

    try{
      // Creates a subfolder with a random UUID name under the work directory. On any failure it
      // returns a fixed table value instead of a path.
      tease = Tools_FileSystem.confirmSubDirectoryExists(getWorkDirectory(), UUID.randomUUID().toString());
      }
    catch(Exception e){
      ExceptionMonitor.add(e);
      return strings[5];
      }
    return tease;
    }
  }
