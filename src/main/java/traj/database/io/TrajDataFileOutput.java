/*
 * Appends trajectories to one file opened read-write, laid out as the class comment below
 * describes. append splits a trajectory with DP, sizes the record and its signature entry, checks
 * free space and, for an aligned file, plans which segments must start on a fresh block.
 * writeTrajToBytes then builds the record and entry as byte lists and advances the TrajDataFile
 * counters, free offset and signature offset. append writes both at the updated positions and
 * rewrites the 117-byte header from the TrajDataFile fields.
 */
package traj.database.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import traj.processing.DP;
import traj.processing.DataConversion;
import traj.util.Point;
import traj.util.Trajectory;

/**
 * 文件封装具体结构<br>
 * |-----文件头信息-----|-----轨迹数据域-----|-----补白-----|-----签名数据域（按轨迹段存储）-----|
 * <br>
 * 文件头结构<br>
 * 轨迹数据域偏移量（4字节）| 轨迹数据域结束偏移量（4字节）| 签名数据域开始偏移量（4字节）|
 * 文件块大小（4字节）| 对齐标示（1字节）| 轨迹总数（4字节）| 轨迹段总数（4字节）|
 * 前一TrajDataFile（20字节）| 当前TrajDataFile（20字节）| 后一TrajDataFile（20字节）|
 * 最小经度值（8字节）| 最小纬度值（8字节）| 最大经度值（8字节）| 最大纬度值（8字节）|<br>
 * 轨迹段结构<br>
 * 轨迹段长度（4字节）| 轨迹段ID（20字节）|
 * {[经度（8字节）][纬度（8字节）][时间（8字节）][编码标示（4字节）]} ……<br>
 * 轨迹结构<br>
 * 轨迹长度（4字节）| 轨迹ID（20字节）| {轨迹段} ……<br>
 * 签名域结构<br>
 * 轨迹对象签名结构：轨迹ID（20字节）|偏移量（4字节）|轨迹段对象个数（4字节）|
 * {[轨迹段ID（20字节）][偏移量（4字节）][轨迹段点数（4字节）]} …… | 签名长度（4字节）<br>
 * <p>注意：
 * <p>1. 偏移量指该参数值在指定TrajDataFile文件中的偏移。
 * <p>2. 对齐标示1字节，0表示不对齐，1表示对齐。
 * <p>3. 轨迹总数、轨迹段总数为动态变化参数。
 * <p>4. 文件头信息写入117byte。
 * <p>5. 签名数据域采用逆序存储方式。
 */
public class TrajDataFileOutput {

	/**
	 * Holds the offsets, counts and bounding box that append updates and the header is rebuilt
	 * from.
	 */
	private TrajDataFile tdf;
	private RandomAccessFile raf;
	
	/**
	 * 构造一个输出流{@link TrajDataFileOutput}，配合{@link TrajDataFile}进行磁盘读写操作。
	 * @param tdf
	 */
	public TrajDataFileOutput(TrajDataFile tdf){
		if(tdf == null){
			throw new NullPointerException();
		}
		this.tdf = tdf;
		try{
			raf = new RandomAccessFile(new File(this.tdf.getPath()),"rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将轨迹traj压缩写入到文件中，并返回非负整数偏移量。<br>
	 * 若写入出错，则返回-1以示警告。
	 * @param traj
	 * @param DPThreshold
	 * @return
	 */
	public int append(Trajectory traj, double DPThreshold) {
		// Stays -1 when space is short or writing fails.
		int offset = -1;
		List<Trajectory> segments = new ArrayList<Trajectory>();
		//dataContent将存储的轨迹数据转换成字节数组
    	//插入顺序：轨迹长度 -> 轨迹ID -> (轨迹段长度 -> 轨迹段ID -> {经度 -> 纬度 -> 时间 -> 编码标示})}
    	ArrayList<Byte> dataContent = new ArrayList<Byte>();
    	//indexContent将存储的轨迹索引转换成字节数组
    	//插入顺序：(轨迹ID -> 偏移量 -> 轨迹段个数 -> {轨迹段ID -> 偏移量 -> 轨迹段点数}) -> 签名长度
        //索引存储：树形存储（轨迹-->轨迹段）
		ArrayList<Byte> indexContent = new ArrayList<Byte>();
		
		//压缩轨迹
		segments = (new DP(DPThreshold)).getDPTrajectories(traj);
		
		int segNum = segments.size();
		int trajPtNum = traj.getTrajPtList().size();
		// 24-byte trajectory header, 24 bytes per segment header, 28 bytes per point. DP splits
		// share endpoints, so there are trajPtNum+segNum-1 stored points. Example: 10 points in 3
		// segments gives 24+24*3+28*12.
		int trajLength = 24+24*segNum+28*(trajPtNum+segNum-1);
		//计算索引长度（轨迹+轨迹段+签名长度）
		int indexLength = 28+28*segNum+4;
		//当前块可使用的数据域容量
		int curBlockSurplus = tdf.getBlock()-tdf.getFreeOffset()%tdf.getBlock();
		
		//空间不足，直接返回-1
		if(trajLength+indexLength > tdf.getFreeSize()){
			// Both the record and its signature entry (28+28*segNum+4 bytes) must fit before
			// anything is written. Example of the block room: block 4096, free offset 4000 leaves
			// 96.
			return -1;
		}
		//块内无法写下完整轨迹，进入跨块写操作
		if(trajLength > curBlockSurplus && tdf.isAligned()){
			//记录块内将被分割的轨迹段索引
			int temp = curBlockSurplus;
			// Simulates the layout with temp as room left in the block: a segment that does not
			// fit is moved to the next block, its index recorded and the skipped bytes added to
			// trajLength; one longer than a block straddles. The first also carries the 24-byte
			// header: with 96 left, 3 points need 24+84+24 = 132, so index 0 is recorded and temp
			// becomes 3964.
			ArrayList<Integer> al = new ArrayList<Integer>();
			for(int i=0;i<segNum;i++){
				Trajectory segment = segments.get(i);
				int segPtNum = segment.getTrajPtList().size();
				int segLength = 24+28*segPtNum+(i==0?24:0);
				if(temp < segLength && segLength <= tdf.getBlock()){
					trajLength += temp;
					temp = tdf.getBlock();
					al.add(i);
				}
				temp = Math.floorMod(temp-segLength, tdf.getBlock());
			}
			
			// Padding may have made the record too large, so space is checked again.
			if(trajLength+indexLength>tdf.getFreeSize()){
				return -1;
			}
			writeTrajToBytes(traj,segments,dataContent,indexContent,al);
			
		}
		else{
			writeTrajToBytes(traj,segments,dataContent,indexContent,null);
		}
		
		if(!dataContent.isEmpty()){
			try {
				//================================================
				//向轨迹数据域写入数据
	    		byte[] b = new byte[dataContent.size()];
				// writeTrajToBytes has already advanced the free offset past the record, so
				// stepping back by the record size gives its start, which is the returned offset.
				raf.seek(tdf.getFreeOffset()-b.length);
				offset = (int)raf.getFilePointer();
				for(int i=0;i<b.length;i++){
					b[i] = dataContent.get(i);
				}
				raf.write(b);
				dataContent.clear();
				
				//================================================
				//向签名数据域写入数据，从文件的从下到上、从后到前的顺序
				raf.seek(tdf.getSignatureOffset());
				b = new byte[indexContent.size()];
				for(int i=0;i<b.length;i++){
					b[i] = indexContent.get(i);
				}
				raf.write(b);
				indexContent.clear();
				
				//数据写入后，存储文件头信息
				updateHeadInforToFile();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				offset = -1;
			} catch (IOException e) {
				e.printStackTrace();
				offset = -1;
			}
		}
		
		//持久存储文件头信息
		updateHeadInforToFile();
		
		return offset;
	}
	
	
	/**
	 * 将轨迹数据转换为字节，分别存入dataContent（轨迹数据）和indexContent（签名信息），
	 * 并更新TrajDataFile相关信息。<br>
	 * divideSegmentIndex为需要跳到下一块块头写入的轨迹段索引，可为null。
	 */
  	private void writeTrajToBytes(Trajectory traj, List<Trajectory> segments ,ArrayList<Byte> dataContent, ArrayList<Byte> indexContent ,ArrayList<Integer> divideSegmentIndex){
    	//存储轨迹段数量
    	int segNum = segments.size();
    	//当前块可使用的数据域容量
		int curBlockSurplus = tdf.getBlock()-tdf.getFreeOffset()%tdf.getBlock();
		//trajLength、indexLength分别为轨迹和索引的总长度
		int trajLength = 24+28*(traj.getTrajPtList().size()+segNum-1)+24*segNum;
		//额外4字节存储签名长度
		int indexLength = 28+28*segNum+4;
		
		//indexContent暂存
        ArrayList<Byte> tempIndexContent = new ArrayList<Byte>();
		//points为临时变量，用于接收临时对象
		List<Point> points = new ArrayList<Point>();
		// Running file position of the next byte, recorded as each object's offset in the
		// signature entry.
		int curOffset = tdf.getFreeOffset();
		
		//块内空闲容量不足以容纳轨迹头和第一段轨迹段，直接跳到下一块块头
		if(tdf.isAligned()&&divideSegmentIndex!=null && divideSegmentIndex.contains(0)){
			// The rest of the block, zero since the file was created, is skipped by moving the
			// free offset, so the trajectory starts on the next block boundary.
			tdf.setFreeOffset(tdf.getFreeOffset()+curBlockSurplus);
			curOffset += curBlockSurplus;
			//重置curBlockSurplus
			curBlockSurplus = tdf.getBlock();
			// remove(int) drops the first list element, which here is segment 0, so it is not
			// padded again below.
			divideSegmentIndex.remove(0);
		}
		
		//存储轨迹长度和轨迹ID
		//记录轨迹长度在dataContent中的位置，跨块时需重写该值
		int trajLengthIndex = dataContent.size();
		// Written with the unpadded length and overwritten below whenever padding is inserted.
		dataContent.addAll(DataConversion.intToBytes(trajLength));
    	// The record layout assumes each ID encodes to exactly 20 bytes; any other length shifts
    	// every later field.
    	byte[] id = traj.getTrajID().getBytes();
    	for(int j=0;j<id.length;j++){
    		dataContent.add(id[j]);
    	}
    	
    	//存储轨迹索引信息
    	id = traj.getTrajID().getBytes();
    	for(int j=0;j<id.length;j++){
    		tempIndexContent.add(id[j]);
    	}
    	tempIndexContent.addAll(DataConversion.intToBytes(curOffset));
    	tempIndexContent.addAll(DataConversion.intToBytes(segNum));
    	//偏移量+轨迹头长度
    	curOffset += 24;
    	curBlockSurplus -= 24;
    	
    	for(int i=0;i<segNum;i++){
    		// Fills the rest of the block with zeros so segment i starts on the next boundary;
    		// readers take a zero segment length as this padding.
    		if(tdf.isAligned() && divideSegmentIndex!=null && divideSegmentIndex.contains(i)){
    			//在当前块内跳过足够字节数
    			for(int j=0;j<curBlockSurplus;j++){
    				dataContent.add((byte)0);
    			}
    			
    			//轨迹长度+（块剩余空间大小+补白数）
    			trajLength += curBlockSurplus;
    			//重定位curOffset
    			curOffset += curBlockSurplus;
    			//重置curBlockSurplus
    			curBlockSurplus = tdf.getBlock();
    			
    			//更新轨迹总长度，进行重新写入，替换原实数
    			for(int j=0;j<4;j++){
    				// Swaps the 4-byte length at trajLengthIndex for the padded total without
    				// moving later bytes.
    				dataContent.remove(trajLengthIndex);
    			}
    			dataContent.addAll(trajLengthIndex, DataConversion.intToBytes(trajLength));
    		}
    		
    		Trajectory segment = segments.get(i);
    		//存储轨迹数据
    		//存储轨迹段长度和轨迹段ID--->轨迹段结构：轨迹段长度 | 轨迹段ID | {经度 | 纬度 | 时间 | 编码}
    		int segPtNum = segment.getTrajPtList().size();
    		int segLength = 24+28*segPtNum;
    		points = segment.getTrajPtList();
    		
    		dataContent.addAll(DataConversion.intToBytes(segLength));
    		id = segment.getTrajID().getBytes();
        	for(int j=0;j<id.length;j++){
        		dataContent.add(id[j]);
        	}
    		for(int j=0;j<segPtNum;j++){
    			Point point = points.get(j);
    			//更新最小外包矩形信息
    			updateRange(point);
    			dataContent.addAll(DataConversion.longToBytes(Double.doubleToLongBits(point.getLng())));
    			dataContent.addAll(DataConversion.longToBytes(Double.doubleToLongBits(point.getLat())));
    			dataContent.addAll(DataConversion.longToBytes(point.getTimeMillis()));
    			dataContent.addAll(DataConversion.intToBytes(0));
    		}
    		
    		//存储轨迹段索引信息
    		for(int j=0;j<id.length;j++){
        		tempIndexContent.add(id[j]);
        	}
        	// Taken after any padding, so it points at the segment's own length field.
        	tempIndexContent.addAll(DataConversion.intToBytes(curOffset));
        	tempIndexContent.addAll(DataConversion.intToBytes(segPtNum));
    		
    		curOffset += segLength;
    		// floorMod wraps the room when a segment overran the block: 96 room and a 132-byte
    		// segment give 4060.
    		curBlockSurplus = Math.floorMod(curBlockSurplus-segLength, tdf.getBlock());
    	}
    	tempIndexContent.addAll(DataConversion.intToBytes(indexLength));
        
    	//更新TrajDataFile信息
    	tdf.setTrajNum(tdf.getTrajNum()+1);
    	tdf.setSegNum(tdf.getSegNum()+segNum);
    	// trajLength includes inserted padding but not a block skip before the record, already
    	// added to the free offset.
    	tdf.setFreeOffset(tdf.getFreeOffset()+trajLength);
    	// Prepending keeps the newest entry first, matching the signature offset lowered next.
    	indexContent.addAll(0,tempIndexContent);
    	tdf.setSignatureOffset(tdf.getSignatureOffset()-indexLength);
    }
	
    /**
     * 获取当前点point的经纬度，并更新TrajDataFile文件中最小外包矩形信息。<br>
     * 注意：时间段信息存储在Trajectory中，在Trajectory中存在默认获取时间段的方法。
     * @param point
     */
    private void updateRange(Point point){
    	if(point.getLng() > tdf.getMaxLng()){
			tdf.setMaxLng(point.getLng());
		}
		if(point.getLng() < tdf.getMinLng()){
			tdf.setMinLng(point.getLng());
		}
		
		if(point.getLat() > tdf.getMaxLat()){
			tdf.setMaxLat(point.getLat());
		}
		if(point.getLat() < tdf.getMinLat()){
			tdf.setMinLat(point.getLat());
		}
    }
    
    /**
     * 将文件头信息写入文件开头。
     */
    public void updateHeadInforToFile(){
		try {
			//将int和double转换为字节数组以便写入文件中
			ArrayList<Byte> bytelist = new ArrayList<Byte>();
			bytelist.addAll(DataConversion.intToBytes(tdf.getTrajDataOffset()));
			bytelist.addAll(DataConversion.intToBytes(tdf.getFreeOffset()));
			bytelist.addAll(DataConversion.intToBytes(tdf.getSignatureOffset()));
			bytelist.addAll(DataConversion.intToBytes(tdf.getBlock()));
			bytelist.add((byte)(tdf.isAligned()?1:0));
			bytelist.addAll(DataConversion.intToBytes(tdf.getTrajNum()));
			bytelist.addAll(DataConversion.intToBytes(tdf.getSegNum()));
			bytelist.addAll(DataConversion.longToBytes(Double.doubleToLongBits(tdf.getMinLng())));
			bytelist.addAll(DataConversion.longToBytes(Double.doubleToLongBits(tdf.getMinLat())));
			bytelist.addAll(DataConversion.longToBytes(Double.doubleToLongBits(tdf.getMaxLng())));
			bytelist.addAll(DataConversion.longToBytes(Double.doubleToLongBits(tdf.getMaxLat())));
			
			// bytelist holds 57 bytes: 25 for the four offsets, alignment byte and two counts,
			// then 32 for four doubles. They go to bytes 0-24, the three 20-byte codings to 25-84,
			// and the doubles to 85-116.
			byte[] bytes = new byte[92+25];
			for(int i=0;i<bytelist.size()-32;i++){
				bytes[i] = bytelist.get(i);
			}
			byte[] b1 = tdf.getPreFileCoding().getBytes();
			// Each coding must encode to at least 20 bytes; only the first 20 are stored.
			for(int i=0;i<20;i++){
				bytes[i+bytelist.size()-32] = b1[i];
			}
			b1 = tdf.getCurFileCoding().getBytes();
			for(int i=0;i<20;i++){
				bytes[i+bytelist.size()-12] = b1[i];
			}
			b1 = tdf.getNextFileCoding().getBytes();
			for(int i=0;i<20;i++){
				bytes[i+bytelist.size()+8] = b1[i];
			}
			//经纬度范围放在三个文件编码之后
			for(int i=bytelist.size()-32;i<bytelist.size();i++){
				bytes[i+60] = bytelist.get(i);
			}
			//将该字节数组写入文件中
			raf.seek(0);
			raf.write(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
	 * 关闭文件写入流。<br>
	 * 注意：在任何{@link TrajDataFileOutput}方法调用结束之后调用该方法！
	 */
	public void close(){
		try {
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
