/*
 * Loads a doctor roster from doctor/doclist.txt under the app's files directory and indexes it
 * three ways: by doctor name, by department, and as an ordered list of department names. The
 * constructor runs reloadAFTeam at once. That method clears all three collections, reads the whole
 * file through getTeamString and rebuilds them, so it can be called again after the file changes.
 * The getters hand out the live collections, and the next reload clears them in place.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 陣容
 */
public class AFTeam {

	private Context context = null;
	private ArrayList<String> deptList = null;
	private HashMap<String, ArrayList<TeamItem>> docListByDept = null;
	private HashMap<String, TeamItem> docList = null;
	
	public AFTeam(Context context) {
		this.context = context;
		deptList = new ArrayList<String>();
		docListByDept = new HashMap<String, ArrayList<TeamItem>>();
		docList = new HashMap<String, TeamItem>();
		reloadAFTeam();
	}
	
	public void reloadAFTeam() {
		deptList.clear();
		docListByDept.clear();
		docList.clear();

		String teamString = getTeamString();
		// Each line is one doctor, with ';' separating ID, picture ID, department, title and name
		// in that order. Lines with fewer than five fields are skipped, including the single
		// "null" token that getTeamString returns when the file is absent.
		String[] dateArray = teamString.split("\n");
		for (int i = 0; i < dateArray.length; i++) {
			String[] dataArray = dateArray[i].split(";");
			if (dataArray.length >= 5) {
				TeamItem teamItem = new TeamItem();
				teamItem.setDocID(dataArray[0]);
				teamItem.setPictureID(dataArray[1]);
				teamItem.setDeptName(dataArray[2]);
				teamItem.setTitle(dataArray[3]);
				teamItem.setDocName(dataArray[4]);
				teamItem.setP1(false);
				teamItem.setP2(false);
				// Keyed by name, so a later line with the same name replaces the earlier entry
				// here, while both entries stay in the department list.
				docList.put(teamItem.getDocName(), teamItem);
				ArrayList<TeamItem> teamArray = docListByDept.get(teamItem.getDeptName());
				if (teamArray == null) {
					teamArray = new ArrayList<TeamItem>();
					teamArray.add(teamItem);
					docListByDept.put(teamItem.getDeptName(), teamArray);
					// A department is added only when first seen, so deptList keeps file order and
					// holds no duplicates.
					deptList.add(teamItem.getDeptName());
				}
				else {
					teamArray.add(teamItem);
				}
			}
		}
	}

	public String getTeamString() {
		String result = "null";
		String rootDic = context.getFilesDir() + "/doctor";
		File file = new File(rootDic + "/doclist.txt");
		if (file.exists()) {
			StringBuilder builder = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					builder.append(line);
					builder.append('\n');
				}
				br.close();
				result = builder.toString();
			} catch (IOException e) {
				// unreadable file is treated like a missing one
			}
		}
		return result;
	}

	public ArrayList<String> getDeptList() {
		return deptList;
	}

	/**
	 * Replacing a collection means the next reloadAFTeam clears and refills the object the caller
	 * passed in.
	 */
	public void setDeptList(ArrayList<String> deptList) {
		this.deptList = deptList;
	}

	public HashMap<String, ArrayList<TeamItem>> getDocListByDept() {
		return docListByDept;
	}

	public void setDocListByDept(HashMap<String, ArrayList<TeamItem>> docListByDept) {
		this.docListByDept = docListByDept;
	}

	public HashMap<String, TeamItem> getDocList() {
		return docList;
	}

	public void setDocList(HashMap<String, TeamItem> docList) {
		this.docList = docList;
	}
}
