/*
 * Loads key=value settings from a text file into fields and exposes them through getters. The
 * constructor parses first, then checks that srcTrajFile and trajDataFilesDir exist and ends the
 * process if either is missing; other values are not checked.
 */
package traj.database.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * 描述预处理配置文件中的各个参数并作为数据的持有类，同时提供接口给其他类文件。
 */
public class TrajDataFileConfiguration {
	private String srcTrajFile;  // 原轨迹文件的存放路径（包括文件名）
	private String trajDataFilesDir;  // 轨迹文件所存放目录
	private double DPThreshold;  // 道格拉斯 - 普克算法的阈值，用于轨迹的压缩比率
	private int dataFileSize;  // 每个轨迹数据文件所占的存储空间大小，单位：mb
	private int sizeBase;  // 每个数据文件大小的基准，单位：字节
	private int block;  // 所采用的磁盘块大小，单位：字节
	private boolean isAligned;  // 该配置文件中指定的轨迹段数据是否保证块对齐
	private String statisticsSegFile;  // 统计生成的轨迹段文件
	
	/**
	 * 构造方法，传入的是存放配置信息文件的路径，包括文件名
	 * @param confFilePath 配置文件的路径和文件名
	 */
	public TrajDataFileConfiguration(String confFilePath) {
		this.readConf(confFilePath);
		// readConf must finish first, since it fills srcTrajFile, which this check needs.
		File file = new File(this.srcTrajFile);
		if(!file.exists()) {
			try {
				throw new FileNotFoundException("srcTrajFile参数错误，找不到指定的文件！");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally {
				// Because of finally, a missing source file always ends the process with status 1.
				// The exception is only printed.
				System.exit(1);
			}
		}
		file = new File(this.trajDataFilesDir);
		// Only existence is tested, so a path naming a regular file also passes.
		if(!file.exists()) {
			try {
				throw new FileNotFoundException("trajDataFilesDir参数错误，找不到指定的路径！");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally {
				System.exit(1);
			}
		}
	}
	
	/**
	 * 读取配置文件，读入相关的配置信息到容器里
	 * @param confFilePath 配置文件的路径和文件名
	 */
	private void readConf(String confFilePath) {
		// A later duplicate key overwrites the earlier value.
		HashMap<String, String> hm = new HashMap<>();
		try (BufferedReader br = new BufferedReader(new FileReader(new File(confFilePath)))) {
			String line = "";
			while((line=br.readLine())!=null) {
				// Blank lines and lines whose first character is '#' are skipped; an indented '#'
				// does not mark a comment.
				if(line.length() == 0 || line.charAt(0) == '#') {
					continue;
				}
				// Splits on every '=', so only the text between the first and second '=' becomes
				// the value, and a line with no '=' throws ArrayIndexOutOfBoundsException at
				// str[1]. Nothing is trimmed, so "block = 4096" stores the key "block ".
				String[] str = line.split("=");
				hm.put(str[0], str[1]);
			}
		} catch (FileNotFoundException e1) {
			// If the file is missing, the trace is printed and the map stays empty, so the lookups
			// below fail.
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// A missing key yields null: new String and Double.parseDouble then throw
		// NullPointerException, Integer.parseInt throws NumberFormatException, and
		// Boolean.parseBoolean returns false.
		this.srcTrajFile = new String(hm.get("srcTrajFile"));
		this.trajDataFilesDir = new String(hm.get("trajDataFilesDir"));
		this.DPThreshold = Double.parseDouble(hm.get("DPThreshold"));
		this.dataFileSize = Integer.parseInt(hm.get("dataFileSize"));
		this.sizeBase = Integer.parseInt(hm.get("sizeBase"));
		this.block = Integer.parseInt(hm.get("block"));
		this.isAligned = Boolean.parseBoolean(hm.get("isAligned"));
		this.statisticsSegFile = new String(hm.get("statisticsSegFile"));
	}

	public String getSrcTrajFile() {
		return srcTrajFile;
	}

	public String getTrajDataFilesDir() {
		return trajDataFilesDir;
	}

	public double getDPThreshold() {
		return DPThreshold;
	}

	public int getDataFileSize() {
		return dataFileSize;
	}

	public int getSizeBase() {
		return sizeBase;
	}

	public int getBlock() {
		return block;
	}

	public boolean isAligned() {
		return isAligned;
	}

	public String getStatisticsSegFile() {
		return statisticsSegFile;
	}
}
