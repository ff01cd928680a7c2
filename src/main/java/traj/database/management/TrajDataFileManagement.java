/*
 * Reads a comma-separated trajectory source file, splits it into trajectories and their DP
 * segments, and packs them into a chain of numbered .tdf files in one directory. Trajectory bytes
 * are written forward from each file's free offset, and index entries are written backward from
 * its signature offset. The instance keeps two parallel lists: file objects in chain order, and
 * one ID-to-offset map per file that starts null and is filled on the first lookup by ID. Other
 * public methods extend the chain by one file, pick an existing file with room for a trajectory,
 * find a file by code, or delete every listed file.
 */
package traj.database.management;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import traj.database.io.TrajDataFile;
import traj.database.io.TrajDataFileInput;
import traj.database.io.TrajDataFileOutput;
import traj.processing.DP;
import traj.processing.DataConversion;
import traj.util.Point;
import traj.util.Trajectory;

/**
 * 轨迹数据文件管理类
 * 功能包括：轨迹数据导入
 */
public class TrajDataFileManagement {
	
	/**
	 * Kept in chain order; index i here matches index i in tdfIDOffsetMapList, so every add or
	 * clear is done on both lists together.
	 */
	private ArrayList<TrajDataFile> tdfList;							//轨迹数据文件对象列表
	/**
	 * A null entry means that file's map has not been read yet; getTrajectoryByID loads it on
	 * first use and keeps it.
	 */
	private ArrayList<HashMap<String, Integer>> tdfIDOffsetMapList;		//轨迹ID和offset映射的哈希表列表，与TrajDataFile列表一一对应
	private String trajDataFileDir;			//轨迹数据文件目录
	
	public TrajDataFileManagement(String trajDataFileDir) {
		File file = new File(trajDataFileDir);
		if(!file.exists()) {
			try {
				throw new FileNotFoundException("trajDataFilesDir参数错误，找不到指定的路径！");
			}catch(FileNotFoundException e) {
				e.printStackTrace();
			}finally {
				// exit runs after the trace is printed and stops the whole JVM with status 1.
				System.exit(1);
			}
		}
		this.trajDataFileDir = trajDataFileDir;
		this.tdfList = new ArrayList<TrajDataFile>();
		this.tdfIDOffsetMapList = new ArrayList<HashMap<String, Integer>>();
		// The filter accepts any name ending in the letters "tdf", with or without a dot before
		// them.
		FilenameFilter tdfFilter = new FilenameFilter() {
			@Override
			public boolean accept (File dir, String name) {
				return name.endsWith("tdf");
			}
		};
		File[] tdfFiles = file.listFiles(tdfFilter);
		// 按文件名（编码）排序，使列表顺序即数据文件链的顺序
		Arrays.sort(tdfFiles);
		for(int i = 0; i < tdfFiles.length; i++) {
			this.tdfList.add(new TrajDataFile(tdfFiles[i].getPath()));
			// Null placeholder so the map list has one slot per file from the start.
			this.tdfIDOffsetMapList.add(null);
		}
	}
	
	public String getTrajDataFileDir() {
		return trajDataFileDir;
	}

	/**
	 * 导入轨迹数据，在已有基础上添加新数据
	 * @param srcTrajFile	源数据路径
	 * @param fileSize		数据文件大小
	 * @param block 		磁盘块大小
	 * @param isAligned 	是否跨块 true为不跨块，false为跨块
	 * @param DPThreshold	Douglas-Peucker线简化算法的阈值
	 * @param timeFormat	时间格式
	 */
	public void importTrajData(String srcTrajFile, int fileSize, int block, boolean isAligned,
			double DPThreshold, String timeFormat) {
		File srcFile = new File(srcTrajFile);
		if(!srcFile.exists()) {
			try {
				throw new FileNotFoundException("srcTrajFile参数错误，找不到指定的文件！");
			}catch(FileNotFoundException e) {
				e.printStackTrace();
			}finally {
				System.exit(1);
			}
		}
		// Existing files are kept; any new files continue the chain after the last listed one.
		readAndHandleSrcFile(srcTrajFile, fileSize, block, isAligned, DPThreshold, timeFormat);
	}
	
	/**
	 * 导入轨迹数据
	 * @param rewrite 		是否覆写数据 true为覆写数据，false为在已有基础上添加新数据
	 * @param srcTrajFile	源数据路径
	 * @param fileSize		数据文件大小
	 * @param block 		磁盘块大小
	 * @param isAligned 	是否跨块 true为不跨块，false为跨块
	 * @param DPThreshold	Douglas-Peucker线简化算法的阈值
	 * @param timeFormat	时间格式
	 */
	public void importTrajData(boolean rewrite, String srcTrajFile, int fileSize, int block, boolean isAligned,
			double DPThreshold, String timeFormat) {
		File srcFile = new File(srcTrajFile);
		if(!srcFile.exists()) {
			try {
				throw new FileNotFoundException("srcTrajFile参数错误，找不到指定的文件！");
			}catch(FileNotFoundException e) {
				e.printStackTrace();
			}finally {
				System.exit(1);
			}
		}
		// Deletes every listed file and empties both lists, so the new chain starts again at code
		// 00000000000000000001.
		if(rewrite == true) {
			clearTDFs();
		}
		readAndHandleSrcFile(srcTrajFile, fileSize, block, isAligned, DPThreshold, timeFormat);
	}
	
	/**
	 * 读取源文件并将轨迹数据存储到TDF文件中
	 */
	private void readAndHandleSrcFile(String srcTrajFile, int fileSize, int block, boolean isAligned,
			double DPThreshold, String timeFormat) {
		// Consecutive lines with the same first field form one trajectory, and a trajectory ends
		// when that field changes. A line with exactly three fields gives a point without time;
		// otherwise the fourth field is parsed with timeFormat. Any failure, including a parse
		// error, is printed by the catch at the end and ends the import.
		try (BufferedReader br = new BufferedReader(new FileReader(new File(srcTrajFile)))) {
			SimpleDateFormat tf = new SimpleDateFormat(timeFormat);
			Trajectory trajectory = new Trajectory();
			List<Trajectory> trajectoryList = new ArrayList<Trajectory>();
			List<Trajectory> segments = new ArrayList<Trajectory>();
			List<List<Trajectory>> segmentList = new ArrayList<List<Trajectory> >();
			String preTrajID = new String(), curTrajID = new String();
			String[] strs;
			String line;
			// The first line is read before the loop to seed preTrajID. If the file is empty,
			// readLine returns null, split throws, and the catch prints it without writing
			// anything.
			strs = br.readLine().split(",");
			int contentLength = 0;
			// Capacity is 16 MiB per fileSize unit minus one block. For example, fileSize 1 and
			// block 4096 give 16777216 - 4096 = 16773120.
			int contentMaxSize = 1024 * 1024 * 16 * fileSize - block;
			preTrajID = strs[0];
			Point point;
			if(strs.length == 3) {
				point = new Point(Double.parseDouble(strs[1]), Double.parseDouble(strs[2]));
			}else {
				Date d = tf.parse(strs[3]);
				point = new Point(Double.parseDouble(strs[1]), Double.parseDouble(strs[2]), 
					new Timestamp(d.getTime()));
			}
			trajectory.append(point);
			DP dp = new DP(DPThreshold);
			while((line = br.readLine()) != null) {
				strs = line.split(",");
				curTrajID = strs[0];
				if(!curTrajID.equals(preTrajID)) {
					trajectory.setTrajID(preTrajID);
					//便于后面处理
					segments = dp.getDPTrajectories(trajectory);
					//获取预估的轨迹存储长度
					trajectoryList.add(trajectory);
					segmentList.add(segments);
					// Rough size of the trajectory: 80 bytes per segment, 28 per point and 28
					// extra. For 100 points in 3 segments this is 240 + 2800 + 28 = 3068.
					contentLength += 80 * segments.size() + 28 * trajectory.getTrajPtList().size() + 28;
					if(contentLength >= contentMaxSize) {
						generateDataFile(trajectoryList, segmentList, fileSize, block, isAligned);			//将其存入文件（遵循轨迹不跨TDF存放的策略）
						contentLength = 0;
						// generateDataFile leaves every trajectory that did not fit at the head of
						// the lists, so the estimate is rebuilt from those leftovers only.
						for(int i = 0; i < trajectoryList.size(); i++) {
							contentLength += 80 * segmentList.get(i).size() + 28 * trajectoryList.get(i).getTrajPtList().size() + 28;
						}
					}
					// The point from the current line starts the new trajectory just below.
					trajectory = new Trajectory();	
				}
				if(strs.length == 3) {
					point = new Point(Double.parseDouble(strs[1]), Double.parseDouble(strs[2]));
				}else {
					Date d = tf.parse(strs[3]);
					point = new Point(Double.parseDouble(strs[1]), Double.parseDouble(strs[2]), 
							new Timestamp(d.getTime()));
				}
				trajectory.append(point);
				preTrajID = curTrajID;
			}
			// The last trajectory has no ID change after it, so it is closed and segmented here.
			trajectory.setTrajID(preTrajID);
			segments = dp.getDPTrajectories(trajectory);
			trajectoryList.add(trajectory);
			segmentList.add(segments);
			// Each call creates one new TDF and fills it from the head of the list, or skips the head
			// when not even an empty TDF can hold it. The loop keeps opening files until the list is
			// empty.
			while(trajectoryList.size() > 0) {
				generateDataFile(trajectoryList, segmentList, fileSize, block, isAligned);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将轨迹存至新建的数据文件
	 * tdfList为空说明还未创建TDF文件
	 */
	private void generateDataFile(List<Trajectory> trajectoryList, List<List<Trajectory>> segmentList,
			int fileSize, int block, boolean isAligned) {
		// Creates exactly one new file, then moves trajectories from the head of both lists into
		// it until one does not fit. The bytes build up in memory and are written in one pass
		// after the loop.
		String filePath;
		TrajDataFile tdf;
		// File codes are 20-digit, zero-padded decimals. Each new file takes the last file's code
		// plus one and links back through preFileCoding. The previous file's header is patched to
		// point forward once the new file is kept.
		if(!tdfList.isEmpty()) {
			String curFileCode = tdfList.get(tdfList.size() - 1).getCurFileCoding();
			// The code is parsed as an int and padded back to 20 digits, so "00000000000000000007"
			// becomes "00000000000000000008".
			String nextFileCode = new StringBuilder().append(Integer.parseInt(curFileCode) + 1).toString();
			while(nextFileCode.length() < 20) {
				nextFileCode = new StringBuilder("0").append(nextFileCode).toString();
			}
			filePath = new StringBuilder(trajDataFileDir).append("/").append(nextFileCode).
					append(".tdf").toString();
			tdf = new TrajDataFile(filePath, block, isAligned);
			tdf.setPreFileCoding(curFileCode);
			tdf.createTrajDataFile(fileSize);
		}else {
			filePath = new StringBuilder(trajDataFileDir).append("/").append("00000000000000000001.tdf").toString();
			tdf = new TrajDataFile(filePath, block, isAligned);
			tdf.createTrajDataFile(fileSize);
		}
		List<Trajectory> segments = new ArrayList<Trajectory>();
		ArrayList<Byte> dataContent = new ArrayList<Byte>();
		ArrayList<Byte> indexContent = new ArrayList<Byte>();
		int listSize = trajectoryList.size();
		for(int i = 0; i < listSize; i++) {
			// Always index 0, because each trajectory that is written is removed at the end of its
			// iteration. The loop runs at most the starting list size.
			Trajectory trajectory = trajectoryList.get(0);
			segments = segmentList.get(0);
			int segNum = segments.size();
			int trajPtNum = trajectory.getTrajPtList().size();
			//计算轨迹数据长度和索引长度
			int trajLength = 24 + 24 * segNum + 28 * (trajPtNum + segNum - 1);
			int indexLength = 28 + 28 * segNum + 4;
			// Bytes left in the current block. For freeOffset 10000 and block 4096: 10000 % 4096 =
			// 1808, so 2288 remain. At an exact block boundary this is a full block, not 0.
			int curBlockSurplus = block - tdf.getFreeOffset() % block;
			//当前TDF文件剩余空间不足
			if(trajLength + indexLength > tdf.getFreeSize()) {
				break;
			}
			//是否需要处理空间而不足的问题
			if(trajLength > curBlockSurplus && isAligned) {
				int temp = curBlockSurplus;
				ArrayList<Integer> al = new ArrayList<Integer>();
				// Simulates the block layout. The first segment also carries the 24-byte
				// trajectory header. A segment that does not fit in the space left in the block,
				// but fits in a whole block, moves to the next block: the skipped bytes are added
				// to trajLength and its index goes into al for the writer. A segment larger than a
				// block is never moved.
				for(int j = 0; j < segNum; j++) {
					Trajectory segment = segments.get(j);
					int segPtNum = segment.getTrajPtList().size();
					int segLength = 24 + 28 * segPtNum + (j == 0 ? 24 : 0);
					if(temp < segLength && segLength <= block) {
						trajLength += temp;
						temp = block;
						al.add(j);
					}
					// floorMod keeps temp in [0, block). With temp 500, segLength 1200 and block
					// 4096, -700 becomes 3396, the space left in the block where the segment ends.
					temp = Math.floorMod(temp - segLength, block);
				}
				//当前TDF文件剩余空间不足
				if(trajLength + indexLength > tdf.getFreeSize()) {
					break;
				}
				writeTrajToBytes(tdf, trajectory, segments, dataContent, indexContent, al);			//将轨迹内容和索引内容写入dataContent、indexContent
			}else {
				writeTrajToBytes(tdf, trajectory, segments, dataContent, indexContent, null);			//将轨迹内容和索引内容写入dataContent、indexContent
			}
			// The trajectory is removed only after it is written; a break leaves it at the head
			// for the next file.
			trajectoryList.remove(0);
			segmentList.remove(0);
		}
		if(!dataContent.isEmpty()) {
			try (RandomAccessFile raf = new RandomAccessFile(new File(filePath), "rw")) {
				byte[] b = new byte[dataContent.size()];
				// writeTrajToBytes moved freeOffset forward once for each trajectory, so
				// subtracting the buffer size gives the offset where this batch starts.
				raf.seek(tdf.getFreeOffset() - b.length);
				for(int j = 0; j < b.length; j++) {					//将轨迹部分存入文件
					b[j] = dataContent.get(j);
				}
				raf.write(b);
				dataContent.clear();
				
				// signatureOffset was lowered by each index length, and the entries were
				// prepended, so the buffer runs upward from here in file order.
				raf.seek(tdf.getSignatureOffset());
				b = new byte[indexContent.size()];
				for(int j = 0; j < b.length; j++) {					//将轨迹索引部分存入文件
					b[j] = indexContent.get(j);
				}
				raf.write(b);
				indexContent.clear();
				raf.close();
				TrajDataFileOutput tdfo = new TrajDataFileOutput(tdf);
				// The header is saved after the data so it holds the updated counts, offsets and
				// coordinate range.
				tdfo.updateHeadInforToFile();
				tdfo.close();
				// A file is registered, and linked from the file before it, only when at least one
				// trajectory was written to it. Both lists get an entry so they stay parallel.
				if(!tdfList.isEmpty()) {
					// A file is linked from its predecessor and registered only when at least one
					// trajectory was written to it.
					modifyNextFileCoding(tdfList.get(tdfList.size() - 1), tdf.getCurFileCoding());			//更新前一个TDF文件nextFileCoding
				}
				tdfList.add(tdf);
				tdfIDOffsetMapList.add(null);
			}catch(FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			// 新建的空文件也存不下首条轨迹，该轨迹无法存储：报告并跳过它，删除空文件
			new Exception(new StringBuilder("轨迹").append(trajectoryList.get(0).getTrajID()).append("超出数据文件容量！").toString()).printStackTrace();
			trajectoryList.remove(0);
			segmentList.remove(0);
			// The file was already created before any fit check, so the empty file is removed
			// here.
			new File(filePath).delete();
		}
	}
	
	/**
	 * 将指定轨迹数据转为字节数据存入数据列表和索引列表，在处理前要保证TDF文件能够存得下轨迹，但在存储跨块轨迹的时候有可能放不下分段点
	 * @param tdf			要存储轨迹的TDF文件
	 * @param trajectory	要存储的轨迹
	 * @param segments		分段后的轨迹
	 * @param dataContent	存储数据区数据的列表
	 * @param indexContent	存储索引区数据的列表
	 * @param divideSegmentIndex	需要跨块的轨迹分段索引
	 */
	private void writeTrajToBytes(TrajDataFile tdf, Trajectory trajectory, List<Trajectory> segments,
			ArrayList<Byte> dataContent, ArrayList<Byte> indexContent, ArrayList<Integer> divideSegmentIndex) {
		// Record layout: a 4-byte trajectory length and the ID bytes, then for each segment a
		// 4-byte length and its ID bytes. Each point takes 28 bytes: longitude and latitude as
		// double bits, time in milliseconds, and 4 zero bytes. The index entry holds the ID,
		// offset and segment count, then each segment's ID, offset and point count, then the index
		// length.
		int segNum = segments.size();
		int curBlockSurplus = tdf.getBlock() - tdf.getFreeOffset() % tdf.getBlock();
		//trajLength不计跨块造成的空间浪费，由调用函数判断是否超出
		int trajLength = 24 + 28 * (trajectory.getTrajPtList().size() + segNum - 1) + 24 * segNum;
		int indexLength = 28 + 28 * segNum + 4;
		int firstSegError = 0;		//记录每次写入dataContent第一个分段时跨块而对空间造成浪费的空间
		ArrayList<Byte> tempIndexContent = new ArrayList<Byte>();
		List<Point> points = new ArrayList<Point>();
		int curOffset = tdf.getFreeOffset();
		// Padding before segment 0 is also placed before the trajectory header. It is kept in
		// firstSegError because the stored trajectory length leaves it out.
		if(tdf.isAligned() && divideSegmentIndex != null && divideSegmentIndex.contains(0)) {
			for(int j = 0; j < curBlockSurplus; j++) {
				dataContent.add((byte)0);					//存储无意义的0补充块
			}
			firstSegError = curBlockSurplus;
			curOffset += curBlockSurplus;
			curBlockSurplus = tdf.getBlock();
			divideSegmentIndex.remove(0);
		}
		// The position of the length field is saved so it can be rewritten when later padding
		// makes the trajectory longer.
		int trajLengthIndex = dataContent.size();				//存放轨迹长度字节数组起始索引值
		dataContent.addAll(DataConversion.intToBytes(trajLength));		//存储轨迹长度
		byte[] id = trajectory.getTrajID().getBytes();
		for(int j = 0; j < id.length; j++) {					//存储轨迹ID
			dataContent.add(id[j]);
		}
		id = trajectory.getTrajID().getBytes();
		for(int j = 0; j < id.length; j++) {					//存储轨迹ID
			tempIndexContent.add(id[j]);
		}
		// This offset points at the length field, after any leading padding.
		tempIndexContent.addAll(DataConversion.intToBytes(curOffset));		//存储轨迹偏移值
		tempIndexContent.addAll(DataConversion.intToBytes(segNum));			//存储分段数量
		curOffset += 24;
		curBlockSurplus -= 24;
		for(int i = 0; i < segNum; i++) {
			// Padding between segments counts toward the trajectory's length, so its 4 length
			// bytes are swapped in place for the new value.
			if(tdf.isAligned() && divideSegmentIndex != null && divideSegmentIndex.contains(i)) {
				for(int j = 0; j < curBlockSurplus; j++) {
					dataContent.add((byte)0);					//存储无意义的0补充块
				}
				trajLength += curBlockSurplus;
				curOffset += curBlockSurplus;
				curBlockSurplus = tdf.getBlock();
				for(int j = 0; j < 4; j++) {				//修改轨迹长度
					dataContent.remove(trajLengthIndex);
				}
				dataContent.addAll(trajLengthIndex, DataConversion.intToBytes(trajLength));
			}
			Trajectory segment = segments.get(i);
			int segPtNum = segment.getTrajPtList().size();
			int segLength = 24 + 28 * segPtNum;
			points = segment.getTrajPtList();
			dataContent.addAll(DataConversion.intToBytes(segLength));		//存储轨迹段（除去轨迹段总数）长度
			id = segment.getTrajID().getBytes();
			for(int j = 0; j < id.length; j++) {						//存储轨迹ID
				dataContent.add(id[j]);
			}
			for(int j = 0; j < segPtNum; j++) {						//存储轨迹点
				Point point = points.get(j);
				updateRange(tdf, point);
				dataContent.addAll(DataConversion.longToBytes(Double.doubleToLongBits(point.getLng())));
				dataContent.addAll(DataConversion.longToBytes(Double.doubleToLongBits(point.getLat())));
				dataContent.addAll(DataConversion.longToBytes(point.getTimeMillis()));
				dataContent.addAll(DataConversion.intToBytes(0));
			}
			for(int j = 0; j < id.length; j++) {
				tempIndexContent.add(id[j]);
			}
			tempIndexContent.addAll(DataConversion.intToBytes(curOffset));		//存储子轨迹偏移值
			tempIndexContent.addAll(DataConversion.intToBytes(segPtNum));		//存储子轨迹点数
			curOffset += segLength;
			// The same floorMod step as the caller's simulation, so padding lands at the segments
			// the caller chose.
			curBlockSurplus = Math.floorMod(curBlockSurplus - segLength, tdf.getBlock());
		}
		tempIndexContent.addAll(DataConversion.intToBytes(indexLength));		//存储索引长度
		tdf.setTrajNum(tdf.getTrajNum() + 1);
		tdf.setSegNum(tdf.getSegNum() + segNum);
		// Moves freeOffset past the padded record and any leading padding, which is where
		// generateDataFile expects the batch to end.
		tdf.setFreeOffset(tdf.getFreeOffset() + trajLength + firstSegError);
		// Prepended because the index area grows downward from signatureOffset, so the newest
		// entry sits lowest.
		indexContent.addAll(0, tempIndexContent);
		tdf.setSignatureOffset(tdf.getSignatureOffset() - indexLength);
	}
	
	/**
	 * 更新TDF文件的最大/最小经纬度
	 * @param tdf
	 * @param point
	 */
	private void updateRange(TrajDataFile tdf, Point point) {
		// Called for every point written, so the bounds are complete when the header is saved.
		if(point.getLng() > tdf.getMaxLng()) {
			tdf.setMaxLng(point.getLng());
		}
		
		if(point.getLng() < tdf.getMinLng()) {
			tdf.setMinLng(point.getLng());
		}
		
		if(point.getLat() > tdf.getMaxLat()) {
			tdf.setMaxLat(point.getLat());
		}
		
		if(point.getLat() < tdf.getMinLat()) {
			tdf.setMinLat(point.getLat());
		}
	}
	
	/**
	 * 更改TDF头信息中nextFileCode
	 */
	private void modifyNextFileCoding(TrajDataFile curTDF, String nextFileCoding) {
		// The object is updated first so memory and disk agree. Only this field is overwritten on
		// disk; the rest of the header is unchanged.
		curTDF.setNextFileCoding(nextFileCoding);
		File file = new File(curTDF.getPath());
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(65);						//修改nextFileCode
			raf.write(nextFileCoding.getBytes());
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清空现有TDF文件（文件存在则删除，对象列表和轨迹映射列表也要清空）
	 */
	public void clearTDFs() {
		// Deletes only the files listed in tdfList; other files in the directory are left alone.
		for(int i = 0; i < tdfList.size(); i++) {
			File tdf = new File(tdfList.get(i).getPath());
			if(tdf.exists()) {
				tdf.delete();
			}
		}
		tdfList.clear();
		tdfIDOffsetMapList.clear();
	}
	
	public List<TrajDataFile> getTrajDataFileList(){
		// A new list is returned, so changes to it do not change the chain; the file objects
		// inside are the same ones.
		return new ArrayList<TrajDataFile>(tdfList);
	}
	
	/**
	 * 新建一个TDF（根据上一个TDF的信息），在tdfList中添加，返回当前tdf
	 */
	public TrajDataFile createNewTDF() {
		// Needs at least one listed file; on an empty list get(-1) throws.
		TrajDataFile preTDF = tdfList.get(tdfList.size() - 1);
		//获取当前路径下已有最大文件编码
		String preFileCode = preTDF.getCurFileCoding();
		//将填满文件头部信息中nextFileCode
		String nextFileCode = new StringBuilder().append(Integer.parseInt(preFileCode) + 1).toString();
		while(nextFileCode.length() < 20) {
			nextFileCode = new StringBuilder("0").append(nextFileCode).toString();
		}
		// The predecessor is linked at once, even before the new file holds any data.
		modifyNextFileCoding(preTDF, nextFileCode);			//更新前一个TDF文件nextFileCoding
		String filePath = new StringBuilder(trajDataFileDir).append("/").append(nextFileCode).
				append(".tdf").toString();
		TrajDataFile nextTDF = new TrajDataFile(filePath, preTDF.getBlock(), preTDF.isAligned());
		nextTDF.setPreFileCoding(preFileCode);
		// The size is divided by 16 MiB, the same unit import uses for fileSize.
		nextTDF.createTrajDataFile(preTDF.getSize() / (1024 * 1024 * 16));
		tdfList.add(nextTDF);
		tdfIDOffsetMapList.add(null);
		return nextTDF;
	}
	
	/**
	 * 新建一个TDF（根据上一个TDF的信息），在tdfList中添加，返回新建的TDF
	 * @param fileCode	指定新建TDF名称（编码）
	 * @return 新建的TDF，编码已存在时返回null
	 */
	public TrajDataFile createNewTDF(String fileCode) {
		// On a duplicate code it returns null before any file is touched or linked.
		for(TrajDataFile tdf : tdfList) {
			if(tdf.getCurFileCoding().equals(fileCode)) {
				try {
					throw new Exception(new StringBuilder("文件").append(fileCode).append("已存在！").toString());
				}catch(Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		TrajDataFile preTDF = tdfList.get(tdfList.size() - 1);
		modifyNextFileCoding(preTDF, fileCode);		//更新前一个TDF文件nextFileCoding
		// The caller's code is used as given, without padding or parsing.
		String filePath = new StringBuilder(trajDataFileDir).append("/").append(fileCode).
				append(".tdf").toString();
		TrajDataFile nextTDF = new TrajDataFile(filePath, preTDF.getBlock(), preTDF.isAligned());
		nextTDF.setPreFileCoding(preTDF.getCurFileCoding());
		nextTDF.createTrajDataFile(preTDF.getSize() / (1024 * 1024 * 16));
		tdfList.add(nextTDF);
		tdfIDOffsetMapList.add(null);
		return nextTDF;
	}

	/**
	 * 返回指定编号trajDataFile
	 */
	public TrajDataFile getTrajDataFileByFileCoding(String fileCoding) {
		TrajDataFile tdf = null;
		for(TrajDataFile file : tdfList) {
			if(file.getCurFileCoding().equals(fileCoding)) {
				tdf = file;
				break;
			}
		}
		// No match throws NullPointerException instead of returning null.
		if(tdf == null) {
			throw new NullPointerException(new StringBuilder("文件").append(fileCoding).append("不存在！").toString());
		}
		return tdf;
	}

	/**
	 * 推荐应该存储在哪个trajDataFile
	 * 如果没有能存下轨迹的TDF则返回null
	 * @param traj 需要存储的轨迹
	 * @param DPThreshold Douglas-Peucker线简化算法的阈值
	 * @return 推荐在哪个TDF文件存储轨迹
	 */
	public TrajDataFile recommendTDFByTraj(Trajectory traj, double DPThreshold) {
		// Uses the same size estimate and block simulation as generateDataFile, but only reads
		// existing files in chain order and returns the first that fits. Nothing is written.
		List<Trajectory> segments = new ArrayList<Trajectory>();
		segments = new DP(DPThreshold).getDPTrajectories(traj);		//便于后面处理
		int segNum = segments.size();
		int trajPtNum = traj.getTrajPtList().size();
		//估算轨迹数据长度和索引长度
		int trajLength = 24 + 24 * segNum + 28 * (trajPtNum + segNum - 1);
		int indexLength = 28 + 28 * segNum + 4;
		for(TrajDataFile tdf : tdfList) {
			int curBlockSurplus = tdf.getBlock() - tdf.getFreeOffset() % tdf.getBlock();
			//当前数据文件剩余不足
			if(trajLength + indexLength > tdf.getFreeSize()) {
				continue;
			}
			// No padding is needed if the trajectory fits in the current block or the file is not
			// aligned.
			if(trajLength <= curBlockSurplus || !tdf.isAligned()) {
				return tdf;
			}
			//处理块未能放下轨迹及对应索引的问题
			int temp = curBlockSurplus;
			ArrayList<Integer> al = new ArrayList<Integer>();
			for(int i = 0; i < segNum; i++) {
				Trajectory segment = segments.get(i);
				int segPtNum = segment.getTrajPtList().size();
				int segLength = 24 + 28 * segPtNum + (i == 0 ? 24 : 0);
				if(temp < segLength && segLength <= tdf.getBlock()) {
					trajLength += temp;
					temp = tdf.getBlock();
					al.add(i);
				}
				temp = Math.floorMod(temp - segLength, tdf.getBlock());
			}
			//当前数据文件剩余不足
			if(trajLength + indexLength > tdf.getFreeSize()) {
				continue;
			}
			return tdf;
		}
		return null;
	}

	/**
	 * 根据轨迹ID号查询对应轨迹
	 * @param ID	轨迹ID
	 * @return 对应轨迹，找不到则返回null
	 */
	public Trajectory getTrajectoryByID(String ID) {
		Trajectory trajectory = null;
		// The first 10 characters are a position across the whole chain. Each file's trajNum is
		// subtracted in order until the value drops to 0 or below. With counts 5 and 7, position 9
		// gives 4 and then -3, so the second file. A position past the total stays positive and
		// null is returned.
		int trajIndex = Integer.parseInt(ID.substring(0, 10));
		int tdfIndex = -1;
		while(tdfIndex < tdfList.size() - 1 && trajIndex > 0) {
			trajIndex -= tdfList.get(++tdfIndex).getTrajNum();
		}
		if(trajIndex <= 0) {
			TrajDataFileInput tdfi = new TrajDataFileInput(tdfList.get(tdfIndex));
			// Each file's map is read once and cached for later lookups.
			if(tdfIDOffsetMapList.get(tdfIndex) == null) {
				tdfIDOffsetMapList.set(tdfIndex, tdfi.getIDAndOffsetMap());
			}
			Integer offset = tdfIDOffsetMapList.get(tdfIndex).get(ID);
			if(offset != null) {
				trajectory = tdfi.readByOffset(offset);
			}
			tdfi.close();
		}
		return trajectory;
	}
}
