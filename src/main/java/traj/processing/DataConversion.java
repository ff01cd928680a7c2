/*
 * Converts ints and longs to big-endian byte lists and back from byte arrays, decodes byte ranges
 * to strings, and converts between point sequences and edge sequences that join consecutive
 * points. The most significant byte comes first, so bytesToInt reads back the four bytes that
 * intToBytes produced.
 */
package traj.processing;

import java.util.ArrayList;
import java.util.List;

import traj.util.Edge;
import traj.util.Point;

public class DataConversion {
	/**
	 * int值转换为字节码ArrayList<Byte>存储，大端序列
	 * @param data 待转换的int值
	 * @return 转换的字节码结果集
	 */
	public static ArrayList<Byte> intToBytes(int data) {
		ArrayList<Byte> result = new ArrayList<Byte>();		
		byte[] buffer = new byte[4];
                
        // Bytes are filled from the last slot backward. Stopping once the remaining value is zero
        // leaves the higher slots at zero, e.g. 258 gives 0, 0, 1, 2.
        for (int i = 3; i >= 0; i--) {
            buffer[i] = (byte) (data & 0xff);
            data >>= 8;
            if (data == 0) {
                break;
            }
        }
        
        for(int i=0;i<4;i++){
        	result.add(buffer[i]);
        }
        return result;
    }
	/**
	 * long值转换为字节码ArrayList<Byte>存储，大端序列
	 * @param data 待转换的long值
	 * @return 转换的字节码结果集
	 */
	public static ArrayList<Byte> longToBytes(long data) {
		ArrayList<Byte> result = new ArrayList<Byte>();		
		byte[] buffer = new byte[8];
                
        // The filling works as in intToBytes over eight slots, e.g. 1 gives seven zero bytes
        // followed by 1.
        for (int i = 7; i >= 0; i--) {
            buffer[i] = (byte) (data & 0xff);
            data >>= 8;
            if (data == 0) {
                break;
            }
        }
        
        for(int i=0;i<8;i++){
        	result.add(buffer[i]);
        }
        return result;
    }
	/**
	 * 四个字节转换为int值
	 * @param src 字节码
	 * @param offset 四个字节的开始地址
	 * @return 字节码的int值
	 */
	public static int bytesToInt(byte[] src, int offset) {  
		// Masking with 0xff stops sign extension, so a byte of -1 contributes 255 rather than all
		// one bits.
		return ((src[offset]&0xff)<<24 | ((src[offset+1]&0xff)<<16) | ((src[offset+2]&0xff)<<8) | (src[offset+3]&0xff))  ;
	}
	
	/**
	 * 八个字节转换为long值
	 * @param src 字节码
	 * @param offset 八个字节的开始地址
	 * @return 字节码的long值
	 */
	public static long bytesToLong(byte[] src, int offset) {  
		// Each byte is widened to long before masking and shifting, because an int shift count of
		// 32 or more would wrap.
		return (((long)src[offset]&0xff)<<56 | (((long)src[offset+1]&0xff)<<48) | (((long)src[offset+2]&0xff)<<40) 
				| (((long)src[offset+3]&0xff)<<32) |(((long)src[offset+4]&0xff)<<24) |(((long)src[offset+5]&0xff)<<16)| 
					(((long)src[offset+6]&0xff)<<8)|src[offset+7]&0xff);
	}
	/**
	 * 字节转换为string值
	 * @param src  字节码
	 * @param offset 开始偏移地址
	 * @param length 需要的长度
	 * @return 转换后的字符串
	 */
	public static String bytesToString(byte[] src,int offset,int length){
		byte[] b=new byte[length];
		for(int i=0;i<length;i++)
		{
			b[i]=src[offset+i];
		}
		// new String(byte[]) decodes using the platform's default charset.
		return new String(b);
		
	}
	/**
	 * 点序列向edge转化
	 * @param ptList 点序列 要求不能为空集
	 * @return 返回转化后的边的序列 返回的边的个数比点的个数少一个
	 */
	public static List<Edge> pointSeqToEdgeSeq(List<Point> ptList){
		List<Edge> resultlList=null;
		// These checks only print a stack trace and do not stop the method. With a single point,
		// the loop adds nothing and an empty list is returned.
		if (ptList==null) {
			new NullPointerException().printStackTrace();
		}
		if (ptList.size()==0) {
			new Exception("there is no  point in the  point set").printStackTrace();
		}
		if (ptList.size()==1) {
			new Exception("there is only one point in the  point set").printStackTrace();
		}
		resultlList=new ArrayList<>();
		// Edge i joins point i to point i+1, so n points give n-1 edges.
		for(int i=0;i<ptList.size()-1;i++){
			resultlList.add(new Edge(ptList.get(i), ptList.get(i+1)));
		}		
		return resultlList;				
	}
	
	/**
	 * 边的序列向点序列转化
	 * @param edgeList 边的序列 要求不能为空集
	 * @return 点的序列 其长度为边序列长度+1，且按顺序排列
	 */
	public static List<Point> edgeSeqToPointSeq(List<Edge> edgeList){
		List<Point> resultlList=null;
		if (edgeList==null) {
			new NullPointerException().printStackTrace();
		}
		if (edgeList.size()==0) {
			new Exception("there is no element in the  edge set").printStackTrace();
		}
		resultlList=new ArrayList<>();
		// The first edge supplies both of its points, and each later edge adds only its end point.
		// This assumes each edge starts where the previous one ended.
		resultlList.add(edgeList.get(0).getStaPt());
		resultlList.add(edgeList.get(0).getEndPt());
		for(int i=1;i<edgeList.size();i++){
			resultlList.add(edgeList.get(i).getEndPt());
		}	
		return resultlList;
	}
	
	
}
