package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Action.ProgressDialog;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.Color;

public class Volume {
    protected String volumeName = null;
    protected String volumePath; 
    protected String dataPath_;                 
    protected String tempPath_;
    protected JdbcDatabase2 database_;
    protected PolygonPaintable paintable = new PolygonPaintable();
    protected String label = "";

    public String description;

    public JdbcDatabase2 getDatabase() {
        return database_;
    }

    public PolygonPaintable getPaintable() {
        return paintable;
    }

    public void broadcastPolygonModified() {
        try {
            paintable.save(label);
            Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, paintable); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex); } }

    protected Volume() {
        try {
            paintable.fillColor = new Color(0, 0, 0, 128); }
        catch  (Exception ex) {
            ExceptionMonitor.add(ex); } }

    protected static Volume instance = null;
    public static Volume getInstance() {
        try {
            if (instance == null)
                instance = new Volume();
            return instance; }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null; } }

    protected ActionManager actions = new ActionManager();
    public ActionManager getActions() {
        return actions; }
    public void initActions() {
        try {
            new ProgressDialog(actions); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex); } }
    public void executeAction(BaseAction action) {
        try {
            actions.clearActions();
            actions.addAction(action);
            initActions(); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex); } }

    public String getVolumeName() {
        return volumePath; }

    public String getDataPath() {
        return dataPath_; }

    protected void openVolume() throws Exception {
    	Volume.getSharedKey();
        try {
            if (!Tools_FileSystem.exists_path(volumePath))
                throw new Exception(Volume.strings[1]);
            dataPath_ = Tools_FileSystem.confirmSubDirectoryExists(volumePath, Volume.strings[4]);
            tempPath_ = Tools_FileSystem.confirmSubDirectoryExists(volumePath, Volume.strings[3]);
            String temp = tempPath_ + Volume.strings[0];             
            database_ = JdbcSupport.createDefaultAccess(false, temp);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    	if (RefractionContext.getInstance() != null) Volume.setSharedKey(""); 
    }

    public void open(String volumeName, String path) throws Exception {
        try {
            this.volumeName = volumeName;
            volumePath = path;
            openVolume(); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex; } }

    public void create(String volumeName) throws Exception {
        try {
            if (this.volumeName != null)
                throw new Exception(Volume.strings[2]);
            this.volumeName = volumeName;  
        	SharedApplicationData.singleton();
        	String temp = SharedApplicationData.volumeProjectPath();
            volumePath = temp + "" + this.volumeName;
            openVolume(); }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex; } }
    
    private static final String[] strings;
    public static void setSharedKey(String sharedKey) {
		Volume.sharedKey = sharedKey;
	}
    public static String getSharedKey() {
		return sharedKey;
	}
	private static String sharedKey;

	static {
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		setSharedKey("");
		int count = decodeSection(decoded, 0, "", '\u000b', 117);
		decodeSection(decoded, count, "", '\b', 106);
		strings = decoded;
	}

	// Reads length-prefixed chunks from the encoded text and stores each decoded chunk.
	private static int decodeSection(String[] target, int count, String encoded, char firstLength, int key) {
		int length = encoded.length();
		char chunkLength = firstLength;
		int position = -1;
		if (encoded.isEmpty()) return count;
		while (true) {
			position++;
			target[count++] = decodeChunk(encoded.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position >= length)
				return count;
			chunkLength = encoded.charAt(position);
		}
	}

	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 112;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 113;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
