/*
 * Copies chosen comma-separated columns from each line of a source file into a result file, in the
 * order the index list gives, so columns can be picked or reordered. The index string is parsed
 * into an int array first, then each line is split and its selected fields are rewritten.
 */
package traj.processing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 实现从轨迹数据源文件中根据列索引抽取数据的方法
 * <p>
 * 该类的方法从一个轨迹数据源文件中获取指定列（或重新排列）数据，并写到一个结果文件中。
 */
public class TrajDataExtraction {

	/**
	 * 从轨迹数据中按照“逗号分割的列索引”字符串提取数据
	 * @param srcTrajFile 轨迹数据源文件
	 * @param colIndexStr “逗号分割的列索引”字符串
	 * @param resultTrajFile 轨迹数据结果文件
	 */
	public static void extractDataByCol(String srcTrajFile, String colIndexStr, String resultTrajFile) {
		// Indexes are zero-based positions in each split line, e.g. "2,0" writes the third field
		// and then the first.
		int[] colIndex = getColumnIndex(colIndexStr);
		extractData(srcTrajFile, colIndex, resultTrajFile);
	}
	
	/**
	 * 从轨迹数据中按照列索引数组提取数据
	 * @param srcTrajFile 轨迹数据源文件
	 * @param colIndex 列索引数组
	 * @param resultTrajFile 轨迹数据结果文件
	 */
	private static void extractData(String srcTrajFile,int[] colIndex,String resultTrajFile) {
		// try-with-resources closes both the reader and the writer, even when an error is caught
		// and printed.
		try (BufferedReader br = new BufferedReader(new FileReader(new File(srcTrajFile)));
				PrintWriter pw = new PrintWriter(new File(resultTrajFile))) {
			String line;
			while((line=br.readLine())!=null){
				// split drops trailing empty fields, so a line ending in commas yields fewer
				// fields.
				String[] fields = line.split(",");
				pw.print(fields[colIndex[0]]);
				for(int i=1;i<colIndex.length;i++){
					pw.print(","+fields[colIndex[i]]);
				}
				// Output lines end with "\n" whatever the platform.
				pw.print("\n");
			}
			pw.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 按照“逗号分割的列索引”字符串得到列索引数组
	 * @param colIndexStr “逗号分割的列索引”字符串
	 * @return 列索引数组
	 */
	private static int[] getColumnIndex(String colIndexStr) {
		String[] parts = colIndexStr.split(",");
		int[] colIndex = new int[parts.length];
		for(int i=0;i<parts.length;i++) {
			// parseInt rejects surrounding spaces, so "1, 2" throws a NumberFormatException.
			colIndex[i] = Integer.parseInt(parts[i]);
		}
		return colIndex;
	}
}
