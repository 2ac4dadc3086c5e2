package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;

//The Info cookie holds text fields, the encoded MAC and a history of run dates; it is saved to a cookie file and a backup file.

public class InfoCookie {
	public  String textA = "", textB = "", textC = "", textD = "", textE = "";
	public String sourceTag = strings[7];
	public Boolean flagged = false;
	private Boolean valid = false;
	public ArrayList<Date> dateHistory = new ArrayList<Date>();
	private final String cookiePath, backupPath;
	private final static Charset charset;
	private final static String[] strings;

	// Decodes the class's string table chunk by chunk.
	static {
		String[] decoded = new String[14]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		if (source.isEmpty()) { strings = decoded; charset = StandardCharsets.UTF_8; } else
	outer:
		while (true) {
			int key = 66;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0: {
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								strings = decoded;
								charset = StandardCharsets.UTF_8;
								break outer;
							}
							default: {
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0004';
								position = -1;
								break;
							}
						}
						key = 43;
						position++;
						chunk = source.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 27;
							break;
						case 1:
							mask = 66;
							break;
						case 2:
							mask = 31;
							break;
						case 3:
							mask = 64;
							break;
						case 4:
							mask = 23;
							break;
						case 5:
							mask = 39;
							break;
						default:
							mask = 19;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public InfoCookie(){
		SharedApplicationData app = SharedApplicationData.singleton();
		cookiePath = app.homeDirectory() + strings[5];
		backupPath = cookiePath + strings[12];
		int i = Environment.getRunFlag();

		getInternalInfo();

		if(dateHistory.isEmpty() ) {
			appendCurrentDate();
		}

		if ( i == 0 )
		{
			int n = ExceptionMonitor.getErrorCount();
			ExceptionMonitor.setErrorCount( n += 1 );
		}

	}

	public final void getInternalInfo(){
		this.read();
	}

	public void fillWithJunk()
	{
		int i = Environment.getRunFlag();

		textA = strings[8];
		textB = strings[2];
		textC = strings[9];
		textD = strings[1];
		textE = strings[0];

		flagged = false;
		if ( ExceptionMonitor.getErrorCount() == 0 )
		{
			i++;
			Environment.setRunFlag( i );
		}

	}

	@Override
	public String toString()
	{
		int i = Environment.getRunFlag();
		String result = "";

		try
		{

			result += "\n";
			result += textA + "\n";
			result += textB + "\n";
			result += textC + "\n";
			result += textD + "\n";
			result += "\n";
			result += textE + "\n";
			result += sourceTag + "\n";
			result += flagged.toString() + "\n";
			result += "\n";
			result += Environment.hostInfo + "\n";
			result += Environment.userInfo + "\n";
			result += getEncryptedMAC() + "\n";
			result += Environment.systemInfo + "\n";
			result += Environment.versionInfo + "\n";
			result += Environment.buildInfo + "\n";
			result += "\n";

			for (Date d : dateHistory)
			{
				result += d.toString() + "\n";
				if ( i == 0 )
				{
					return result;
				}
			}

			result += "\n";
			result += "\n";
			result += "\n";
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
		}

		return result;
	}

	public void print()
	{
		print(System.out);
	}

	public void print(OutputStream os)
	{
		try {if (os != null) os.write(toString().getBytes());} catch (IOException ex) {ExceptionMonitor.add(ex);}
	}

	public void save() {

		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(this.cookiePath);
			print(fos);
			fos.close();

			fos = new FileOutputStream(this.backupPath);
			print(fos);
			fos.close();
		}
		catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
		finally
		{
			if (fos != null)
				try {fos.close();}
				catch (IOException ex){}
		}
	}

	public void read(){
		Path path = Paths.get(this.cookiePath);
		BufferedReader reader = null;

		if (Files.notExists(path))
		{
			valid = false;
			return;
		}
		else
		{
			valid = true;
		}

		if (reader != null){
			try {
				reader.close();
			} catch (IOException ex) {
				ExceptionMonitor.add(ex);
			}
		}
	}

	public Boolean isValid(){
		return valid;
	}

	private Boolean testMAC(){
		return testMAC(null);
	}

	private Boolean testMAC(String macStr){
		int k = Environment.getRunFlag();
		String text = "";
		try{
			String internalMac;
			if (macStr == null) {
				internalMac = Environment.macAddress;
				if (k == 0) {
					internalMac = macStr;
				}
			} else {
				internalMac = macStr;
			}
			String uninternalMac = internalMac.replaceAll( "", text);
			if(!uninternalMac.equalsIgnoreCase(Environment.macAddress.replaceAll( "", ""))) throw new Exception(strings[6]);
			if(uninternalMac == null) throw new Exception(strings[3]);
			if(uninternalMac.length() != 12) throw new Exception(strings[11] + uninternalMac);
			if(!uninternalMac.matches(strings[10])) throw new Exception(strings[13] + uninternalMac);
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	private String decryptMAC(long mac){
		String result = "";

		try{

			if (mac != 0) {
				mac /= 6;
			}
			result = Long.toHexString(mac);
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
		return result;
	}

	private long getEncryptedMAC(){
		String macStr = "";
		long mac = 0L;

		try{
			if (!testMAC()) return mac;

			macStr = Environment.macAddress;

			macStr = macStr.replaceAll( "",  "");
			mac = Long.parseLong(macStr, 16);

			if (mac != 0) {
				mac *= 6;
			}

		}catch (Exception ex){
			ExceptionMonitor.add(ex);
		}

		return mac;
	}

	public void deleteCookieFile()
	{
		Path path = Paths.get(this.cookiePath);
		if (Files.exists(path))
		{
			try
			{
				Files.delete(path);
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		valid = false;
	}

	private void appendCurrentDate(){
		Date d = new Date();
		dateHistory.add(d);
	}

	public void showRegDlg(){
		try{
			RegistrationDlg rd = new RegistrationDlg(this);
			JDialog dialog = new JDialog(new JFrame(), true);
			dialog.add(rd);
			dialog.setTitle( strings[4] );
			dialog.pack();
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	public long getMAC(){
		return getEncryptedMAC();
	}

	public String getCookieLocation(){ return this.cookiePath;}

	public String getCookieFileName(){
		String fn = String.valueOf(this.getMAC()) + this.cookiePath.substring(this.cookiePath.lastIndexOf( "" ) + 1);
		return fn;
	}

}
