/*
 * Reads back the file layout that TrajDataFileOutput writes, through one read-only
 * RandomAccessFile with four independent cursors. pCurTraj and pCurSeg walk the data area forward
 * from the trajectory data offset up to the free offset, returning whole trajectories or single
 * segments. pCurTrajOffset and pCurSegOffset walk the signature area from the file end down to the
 * signature offset, returning stored offsets in the order the trajectories were appended. Each
 * read method is meant to be guarded by its matching hasNext method, and close comes last.
 */
package traj.database.io;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import traj.processing.DataConversion;
import traj.util.Point;
import traj.util.Trajectory;

public class TrajDataFileInput {

	private TrajDataFile tdf;
	private RandomAccessFile raf;
	/**
	 * Set when the file holds no trajectory or the constructor's read failed; every read method
	 * then throws and every hasNext method returns false.
	 */
	private boolean isNull;
	/**
	 * Data-area cursor: file position of the next trajectory record's 4-byte length field.
	 */
	private int pCurTraj;
	/**
	 * Signature-area cursor: start of the next trajectory entry to report; it moves toward lower
	 * addresses and ends one byte below the signature offset.
	 */
	private int pCurTrajOffset;
	/**
	 * Data-area cursor for segments: the next segment record's length field, stepping over
	 * trajectory headers.
	 */
	private int pCurSeg;
	/**
	 * Signature-area cursor for segments: start of the next 28-byte segment entry (ID, offset,
	 * point count).
	 */
	private int pCurSegOffset;
	
	public TrajDataFileInput(TrajDataFile tdf) {
		if(tdf == null){
			throw new NullPointerException();
		}
		this.tdf = tdf;
		try{
			raf = new RandomAccessFile(new File(this.tdf.getPath()),"r");
			// The last int of the file is the signature length of the first trajectory appended,
			// because signature entries are stacked downward from the file end; zero there means
			// nothing has been appended.
			raf.seek(this.tdf.getSize()-4);
			int trajLength = raf.readInt();
			if(trajLength == 0){
				this.isNull = true;
				this.pCurTraj = 0;
				this.pCurTrajOffset = 0;
				this.pCurSeg = 0;
				this.pCurSegOffset = 0;
			}else{
				this.isNull = false;
				this.pCurTraj = tdf.getTrajDataOffset();
				// The first trajectory's signature entry starts that many bytes before the file
				// end.
				this.pCurTrajOffset = this.tdf.getSize()-trajLength;
				// Skips the 24-byte trajectory header (length and ID) to reach the first segment
				// record; in the signature, the first segment entry follows the 28 bytes of
				// trajectory ID, offset and segment count.
				this.pCurSeg = tdf.getTrajDataOffset()+24;
				this.pCurSegOffset = this.pCurTrajOffset+28;
			}
		} catch (IOException e) {
			e.printStackTrace();
			this.isNull = true;
		}
	}
	
	/**
	 * 判断TrajDataFile是否为空。
	 * @return
	 */
	public boolean isNull(){
		return this.isNull;
	}
	
	/**
	 * 获取当前读取的轨迹在文件中的偏移量，未读取轨迹时返回轨迹数据域的偏移量。
	 * @return
	 */
	public int getpCurTraj(){
		return pCurTraj;
	}
	
	public int getpCurSeg(){
		return pCurSeg;
	}
	
	/**
	 * 从轨迹数据域依次读取轨迹，当达到轨迹数据域尾部时打印EOFException。
	 * 注意：该方法并不会通过树来读取，而是直接按顺序进行读取！
	 * @return
	 */
	public Trajectory readTrajectory(){
		if(isNull) 
			throw new NullPointerException("TrajDataFile is null!");
		Trajectory trajectory;
		// The exception is thrown and caught right here, so it is only printed and the read goes
		// on from this position.
		if(pCurTraj >= tdf.getFreeOffset()){
			try {
				throw new EOFException("TrajDataFile data field has been read over!");
			} catch (EOFException e) {
				e.printStackTrace();
			}
		}
		trajectory = new Trajectory();
		try {
			//读取轨迹长度和轨迹ID
			raf.seek(pCurTraj);
			int trajLength = raf.readInt();
			// The buffer starts after the length field, so its last 4 bytes are the first 4 bytes
			// of whatever follows the record: the next record's length or block padding.
			byte[] bytes = new byte[trajLength];
    		byte[] id = new byte[20];
    		raf.read(bytes);
    		for (int i = 0; i < 20; i++) {
				id[i] = bytes[i];
			}
    		
    		//读取轨迹中的点
    		ArrayList<Point> ptList = new ArrayList<Point>();
    		
			int index = 20;
			while(index<bytes.length-4){
				int segLength = DataConversion.bytesToInt(bytes, index);
    			// A zero length is block padding. Example with block 4096 and pCurTraj 117: a zero
    			// at index 3000 is file position 3121, so index becomes 4096-4-117 = 3975, the
    			// start of the next block.
    			if(tdf.isAligned() && segLength == 0){
    				index = ((pCurTraj+4+index)/tdf.getBlock()+1)*tdf.getBlock()-4-pCurTraj;
    				continue;
    			}
    			index += 4;
    			index += 20;
    			// Stops one point short in each segment because split segments share endpoints,
    			// stored again as the next segment's first point; the trajectory's final point is
    			// added once after the loop.
    			for(int i=0;i<segLength-24-28;i+=28){
    				double lng = Double.longBitsToDouble(DataConversion.bytesToLong(bytes,index+i));
    				double lat = Double.longBitsToDouble(DataConversion.bytesToLong(bytes,index+i+8));
    				Timestamp time = new Timestamp(DataConversion.bytesToLong(bytes,index+i+16));
    				ptList.add(new Point(new String(id),lng,lat,time));
    			}
    			// index was already moved past the 24-byte segment header, so this lands on the
    			// next segment record.
    			index += segLength-24;
			}
			double lng = Double.longBitsToDouble(DataConversion.bytesToLong(bytes,bytes.length-4-28));
			double lat = Double.longBitsToDouble(DataConversion.bytesToLong(bytes,bytes.length-4-28+8));
			Timestamp t = new Timestamp(DataConversion.bytesToLong(bytes, bytes.length-4-28+16));
			ptList.add(new Point(new String(id),lng,lat,t));
			
			trajectory = new Trajectory(new String(id),ptList);
			
			pCurTraj += trajLength;
			// A zero in the next record's length position means the rest of the block is padding,
			// so the cursor jumps to the next block boundary, e.g. 4000 becomes 4096 with block
			// 4096.
			if(tdf.isAligned() && pCurTraj<tdf.getFreeOffset()){
				trajLength = DataConversion.bytesToInt(bytes, bytes.length-4);
				if(trajLength == 0){
					pCurTraj = (pCurTraj/tdf.getBlock()+1)*tdf.getBlock();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return trajectory;
	}
	
	/**
	 * 判断是否还有下一条轨迹，为{@code readTrajectory()}方法提供判断。
	 * @see #readTrajectory()
	 * @return
	 */
	public boolean hasNextTrajectory(){
		if(isNull) return false;
		else if(pCurTraj >= tdf.getFreeOffset()){
			return false;
		}
		return true;
	}
	
	/**
	 * 依次读取轨迹的在文件中的偏移量，当读取到签名域头部时打印EOFException。
	 * @return
	 */
	public int readTrajOffset(){
		if(isNull) 
			throw new NullPointerException("TrajDataFile is null!");
		if(pCurTrajOffset < tdf.getSignatureOffset()){
			try {
				throw new EOFException("TrajDataFile signature field has been read over!");
			} catch (EOFException e) {
				e.printStackTrace();
			}
		}
		int trajOffset = 0;
		try{
			// Bytes 20-23 of a trajectory entry hold its data-area offset.
			raf.seek(pCurTrajOffset+20);
			trajOffset = raf.readInt();
			// The entry at the signature offset is the most recently appended; stepping one byte
			// below it makes hasNextTrajectoryOffset return false.
			if(pCurTrajOffset == tdf.getSignatureOffset()) {
				pCurTrajOffset--;
			}
			else{
				// The 4 bytes just below this entry are the signature length of the next-appended
				// entry, which sits directly beneath it.
				raf.seek(pCurTrajOffset-4);
				int length = raf.readInt();
				pCurTrajOffset -= length;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return trajOffset;
	}
	
	/**
	 * 判断是否还有下一条轨迹的偏移量，为{@code readTrajOffset()}方法提供判断。
	 * @see #readTrajOffset()
	 * @return
	 */
	public boolean hasNextTrajectoryOffset(){
		if(isNull) return false;
		else if(pCurTrajOffset < tdf.getSignatureOffset()){
			return false;
		}
		return true;
	}
	
	
	/**
	 * 从轨迹数据域依次读取轨迹段，当达到轨迹数据域尾部时打印EOFException。
	 * @return
	 */
	public Trajectory readTrajectorySegment(){
		if(isNull) 
			throw new NullPointerException("TrajDataFile is null!");
		Trajectory segment;
		if(pCurSeg >= tdf.getFreeOffset()){
			try {
				throw new EOFException("TrajDataFile data field has been read over!");
			} catch (EOFException e) {
				e.printStackTrace();
			}
		}
		segment = new Trajectory();
		try {
			//读取轨迹段长度和轨迹段ID
			raf.seek(pCurSeg);
			int segLength = raf.readInt();
			byte[] bytes = new byte[segLength];
    		byte[] id = new byte[20];
    		raf.read(bytes);
    		for (int i = 0; i < 20; i++) {
				id[i] = bytes[i];
			}
    		
    		//读取轨迹段中的点
    		ArrayList<Point> ptList = new ArrayList<Point>();
			// Unlike readTrajectory, every point of the segment is returned, including the
			// endpoint it shares with the next segment.
			for(int i=0,index=20;i<segLength-24;i+=28){
				double lng = Double.longBitsToDouble(DataConversion.bytesToLong(bytes,index+i));
				double lat = Double.longBitsToDouble(DataConversion.bytesToLong(bytes,index+i+8));
				Timestamp time = new Timestamp(DataConversion.bytesToLong(bytes,index+i+16));
				ptList.add(new Point(new String(id),lng,lat,time));
			}
			
			segment = new Trajectory(new String(id),ptList);
			
			pCurSeg += segLength;
			if(pCurSeg<tdf.getFreeOffset()){
				if(tdf.isAligned()){
					segLength = DataConversion.bytesToInt(bytes, bytes.length-4);
					if(segLength == 0){
						pCurSeg = (pCurSeg/tdf.getBlock()+1)*tdf.getBlock();
					}
				}
				// If the cursor now sits on a trajectory header, offset 72 is the first point's
				// code field (24 header + 24 segment header + 24 bytes of coordinates and time),
				// which the writer fills with 0, so the 24-byte header is skipped.
				raf.seek(pCurSeg+72);
				int num = raf.readInt();
				if(num == 0){
					pCurSeg += 24;
				}
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return segment;
	}
	
	/**
	 * 判断是否还有下一条轨迹段，为{@code readTrajectorySegment()}方法提供判断。
	 * @see #readTrajectorySegment()
	 * @return
	 */
	public boolean hasNextSegment(){
		if(isNull) return false;
		else if(pCurSeg >= tdf.getFreeOffset()){
			return false;
		}
		return true;
	}
	
	/**
	 * 依次读取轨迹段的在文件中的偏移量，当读取到签名域头部时打印EOFException。
	 * @return
	 */
	public int readTrajSegOffset(){
		if(isNull) 
			throw new NullPointerException("TrajDataFile is null!");
		if(pCurSegOffset < tdf.getSignatureOffset()){
			try {
				throw new EOFException("TrajDataFile signature field has been read over!");
			} catch (EOFException e) {
				e.printStackTrace();
			}
		}
		int segOffset = 0;
		try{
			// Reads the segment's data offset from bytes 20-23 of its 28-byte entry, then moves
			// past the entry.
			raf.seek(pCurSegOffset+20);
			segOffset = raf.readInt();
			pCurSegOffset += 28;
			// The file's last 4 bytes end the oldest entry, so its segments are done; stepping
			// back by its length reaches the length field of the next-newer entry, and the cursor
			// goes to that entry's first segment. Example: size 10000, lengths 88 then 60: 9996-88
			// = 9908, then 9908-60+32 = 9880. Zero there means no newer entry.
			if(pCurSegOffset == tdf.getSize()-4){
				raf.seek(pCurSegOffset);
				int length = raf.readInt();
				pCurSegOffset -= length;
				
				raf.seek(pCurSegOffset);
				length = raf.readInt();
				if(length != 0){
					pCurSegOffset -= length;
					pCurSegOffset += 4;
					pCurSegOffset += 28;
				}
				else{
					pCurSegOffset = tdf.getSignatureOffset()-1;
				}
			}
			else{
				// Here the int is either part of the next segment ID or this entry's signature
				// length; in the latter case the 20 bytes after it are the older entry's
				// trajectory ID, and the cursor moves down to the next-newer entry as above.
				raf.seek(pCurSegOffset);
				int length = raf.readInt();
				byte[] b = new byte[20];
				raf.read(b);
				String str = new String(b);
				if(str.matches("[\\d]{10}[0]{10}")){
					pCurSegOffset -= length;
					raf.seek(pCurSegOffset);
					length = raf.readInt();
					if(length != 0){
						pCurSegOffset -= length;
						pCurSegOffset += 4;
						pCurSegOffset += 28;
					}
					else{
						pCurSegOffset = tdf.getSignatureOffset()-1;
					}
				}
			}
			
			
		}catch(IOException e){
			e.printStackTrace();
		}
		return segOffset;
	}
	
	/**
	 * 判断是否还有下一条轨迹段的偏移量，为{@code readTrajSegOffset()}方法提供判断。
	 * @see #readTrajSegOffset()
	 * @return
	 */
	public boolean hasNextSegmentOffset(){
		if(isNull) return false;
		else if(pCurSegOffset < tdf.getSignatureOffset()){
			return false;
		}
		return true;
	}
	
	/**
	 * <p>根据offset偏移量读取轨迹或轨迹段。
	 * <p>注意：该方法不会更改当前读取的指针位置。
	 * @param offset 轨迹或轨迹段在文件的偏移量。
	 * @return
	 */
	public Trajectory readByOffset(int offset){
		if(isNull) 
			throw new NullPointerException("TrajDataFile is null!");
		if(offset >= tdf.getFreeOffset()){
			try {
				throw new EOFException("Offset out of index!");
			} catch (EOFException e) {
				e.printStackTrace();
			}
		}
		
		Trajectory trajectory = new Trajectory();
		try {
			//读取ID以判断是轨迹还是轨迹段
			raf.seek(offset+4);
			byte[] b = new byte[20];
			raf.read(b);
			String str = new String(b);
			// Trajectory IDs are recognized as ten digits followed by ten zeros and segment IDs as
			// twenty digits; the matching cursor is swapped out, read and restored.
			if(str.matches("[\\d]{10}[0]{10}")){
				int pointer = pCurTraj;
				pCurTraj = offset;
				trajectory = this.readTrajectory();
				pCurTraj = pointer;
			}
			else if(str.matches("[\\d]{20}")){
				int pointer = pCurSeg;
				pCurSeg = offset;
				trajectory = this.readTrajectorySegment();
				pCurSeg = pointer;
			}
			else{
				// Caught by the generic handler below, so an unrecognized offset yields an empty
				// Trajectory.
				throw new Exception("offset error！");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trajectory;
	}
	
	/**
	 * 关闭文件读取流。<br>
	 * 注意：在任何{@link TrajDataFileInput}方法调用结束之后调用该方法！
	 */
	public void close(){
		try {
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks entries from the signature offset upward, so counts come newest trajectory first,
	 * segments in stored order; each 24 skips an ID and an offset.
	 */
	public List<Integer>  getSegPtNumList(){
		List<Integer> segPtNumList = new ArrayList<Integer>();
		try {
    		raf.seek(tdf.getSignatureOffset());
    		byte[] b = new byte[tdf.getSize()-tdf.getSignatureOffset()];
    		raf.read(b);
    		int i = 0;
    		while(i<b.length){
    			i = i + 24;
    			int segNum = DataConversion.bytesToInt(b, i);
    			i = i + 4;
    			for(int j=0;j<segNum;j++){
    				i = i+24;
    				int segPtNum = DataConversion.bytesToInt(b, i);
    				i = i + 4;
    				segPtNumList.add(segPtNum);
    			}
    			//跳过签名长度
    			i = i + 4;
    		}
    	} catch (IOException e) {
			e.printStackTrace();
		}
		return segPtNumList;
	}
	
	
	public List<Integer> getSegNumList(){
		List<Integer> segNumList = new ArrayList<Integer>();
		try {
			raf.seek(tdf.getSignatureOffset());
			byte[] b = new byte[tdf.getSize()-tdf.getSignatureOffset()];
			raf.read(b);
			int i = 0;
			while(i<b.length){
				i = i+24;
				int segNum = DataConversion.bytesToInt(b, i);
				segNumList.add(segNum);
    			// Skips the segment count, 28 bytes per segment entry and the signature length;
    			// e.g. 3 segments advance 4+84+4 = 92.
    			i = i + 4 + segNum*28 + 4;
    		}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return segNumList;
	}
	
	/**
	 * Trajectory and segment IDs share one map; a repeated ID keeps the offset found later in the
	 * walk, from the entry nearer the file end.
	 */
	public HashMap<String,Integer> getIDAndOffsetMap() {
		HashMap<String,Integer> IDOffsetMap = new HashMap<String,Integer>();
		try {
			raf.seek(tdf.getSignatureOffset());
			byte[] b = new byte[tdf.getSize()-tdf.getSignatureOffset()];
			raf.read(b);
			int i = 0;
			while(i<b.length){
				String id = DataConversion.bytesToString(b, i, 20);
    			i = i + 20;
    			int offset = DataConversion.bytesToInt(b, i);
    			i = i + 4;
    			IDOffsetMap.put(id, offset);
    			int segNum = DataConversion.bytesToInt(b, i);
    			i = i + 4;
    			for(int j=0;j<segNum;j++){
    				id = DataConversion.bytesToString(b, i, 20);
        			i = i + 20;
        			offset = DataConversion.bytesToInt(b, i);
        			i = i + 4;
        			IDOffsetMap.put(id, offset);
        			// Skips the segment's point count.
        			i = i + 4;
    			}
    			//跳过签名长度
    			i = i + 4;
    		}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return IDOffsetMap;
	}
}
