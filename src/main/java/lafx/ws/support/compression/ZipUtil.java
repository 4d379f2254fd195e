package lafx.ws.support.compression;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.jazzlib.ZipEntry;
import net.sf.jazzlib.ZipInputStream;
import net.sf.jazzlib.ZipOutputStream;

public class ZipUtil {
	
	/**
	 * source로 주어진 파일을 zip 압축을 해서 target지정된 경로에 파일을 생성합니다.
	 * source 파일이 디렉토리일 경우에는 모든 하위 파일들을 포함해서 압축을 합니다.
	 * @param source 압축할 대상 파일/디렉토리
	 * @param target ZIP 압축 파일의 생성될 위치. 반드시 파일명까지 직접 지정해야 합니다.
	 * <br> source 파일의 이름과는 상관없이 target에  지정된 파일명으로 압축이 됩니다.
	 * @throws IOException
	 */
	public static void compress(File source, File target) throws IOException{
		
		//1. 파일목록을 재귀적으로 조회합니다.
		File files[] = collectFiles(source);
		
		ZipOutputStream zos = null;
		FileInputStream fis = null;
		try{
			zos = new ZipOutputStream(new FileOutputStream(target));
			
			for(int i=0, length = files.length; i < length; i++){
				//2. 파일을 읽습니다.
				fis = new FileInputStream(files[i]);
				
				//3. ZIP Entry 쓰기 시작한다. source 기준의 상대경로로 Entry명을 결정한다.
				zos.putNextEntry(new ZipEntry(relativePath(source, files[i])));

				//4. 읽는다. 
				byte buffer[] = new byte[1024];
				int readed = 0;
				// read returns -1 at end of stream; 0 cannot occur with a non-empty buffer.
				while( ( readed = fis.read(buffer) ) > 0){
					
					//5. 쓴다.
					zos.write(buffer, 0, readed);
				}
				zos.closeEntry();
				closeQuietly(fis);	//for문 내에 close 메소드 호출
				// Cleared so the finally block only closes a stream left open by an exception
				// partway through a copy.
				fis = null;
				
			}
			// Closing inside the try lets an error while finishing the archive propagate; the
			// close in finally would swallow it.
			zos.close();	//central directory 쓰기 오류를 알린다.
		} catch(IOException e){
			throw e;
		} finally {
			closeQuietly(zos);
			closeQuietly(fis);	//finally 영역에 close 메소드 호출
		}
	}
	
	/**
	 * zip 압축된 파일을 outputDirectory 지정된 디렉토리에 파일들을 생성합니다.
	 * @param source decompress할 zip 압축 파일
	 * @param outputDirectory 압축을 해제할 대상 디렉토리
	 * @throws IOException
	 */
	public static void decompress(File source, File outputDirectory) throws IOException{
		// The output directory must already exist; it is not created here.
		if(!outputDirectory.isDirectory()){
			throw new IOException("The outputDirectory is not adequate to a file system");  //$NON-NLS-1$
		}
		
		ZipInputStream zis = null;
		OutputStream os = null;
		try {
			zis = new ZipInputStream(new FileInputStream(source));
			ZipEntry entry = null;
			byte buffer[];
			//1. ZIP Entry를 구한다.
			while( (entry = zis.getNextEntry()) != null){
				//2. Entry 이름으로 위치한 디렉토리 이름을 결정한다.    
				File target = resolveEntry(outputDirectory, entry.getName());
				if(entry.isDirectory()){
					target.mkdirs();
					continue;
				}
				// Entries may arrive without their directory entries, so parent directories are
				// created on demand.
				target.getParentFile().mkdirs();
				os = new FileOutputStream(target);
				
				//3. 읽고
				int readed = 0;
				buffer = new byte[1024];
				while((readed = zis.read(buffer)) > 0){
					
					//4. 쓴다. 
					os.write(buffer, 0 , readed);
				}
				closeQuietly(os);
				os = null;
			}
		} catch(IOException e){
			throw e;
		} finally {
			closeQuietly(os);
			closeQuietly(zis);
		}
	}

	/**
	 * Entry 이름으로 outputDirectory 하위의 파일 위치를 구한다.
	 * @param outputDirectory 압축을 해제할 대상 디렉토리
	 * @param entryName ZIP Entry 이름
	 * @return outputDirectory 하위의 파일
	 * @throws IOException Entry가 outputDirectory 밖을 가리킬 경우
	 */
	private static File resolveEntry(File outputDirectory, String entryName) throws IOException{
		File target = new File(outputDirectory, entryName);
		String basePath = outputDirectory.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// The separator is appended so a sibling that shares the prefix does not pass, e.g. base
		// /data/out and target /data/out2/a. Entries such as "../x" resolve outside the base and
		// are rejected before anything is written.
		if(!targetPath.startsWith(prefix)){
			throw new IOException("The zip entry is outside of the outputDirectory: " + entryName);  //$NON-NLS-1$
		}
		return target;
	}

	/**
	 * 전체경로(fullPath)에서 기준경로(basePath)를 기준으로 상대경로를 구한다. 
	 * @param basePath 기준경로
	 * @param fullPath 전체경로
	 * @return 상대경로명 
	 */
	private static String relativePath(File basePath, File fullPath){
		if(basePath.equals(fullPath)){	//source가 파일 하나일 때는 파일명이 Entry명이다.
			return fullPath.getName();
		}
		String basePathName = basePath.getPath();
		String fullPathName = fullPath.getPath();
		// The entry name is whatever follows the source path. Example: source "data" and file
		// "data/a/b.txt" give "/a/b.txt", with the platform separator.
		return fullPathName.substring(fullPathName.indexOf(basePathName) + basePathName.length());
	}
	
	/**
	 * InputStream 객체에 대한 closing 메소드를 한줄에 쓰기위한 유틸리티메소드
	 * @param is
	 */
	private static void closeQuietly( InputStream is){
		if( is != null){
			try{
				is.close();
			} catch(IOException ignore){
			}
		}
	}

	/**
	 * OutputStream 객체에 대한 closing 메소드를 한줄에 쓰기위한 유틸리티메소드
	 * @param os
	 */
	private static void closeQuietly( OutputStream os){
		if( os != null){
			try{
				os.close();
			} catch(IOException ignore){
			}
		}
	}
	
	/**
	 * file 정보로 입력받고 디렉토리면 재귀적으로 파일들을 제공하는 메소드
	 * @param root 읽기를 시작할 최상위 파일정보
	 * @return file들을 반환. 단, 디렉토리정보는 제공하지 않는다.
	 */
	private static File[] collectFiles(File root){
		List files = new ArrayList();
		addFilesRecursively(files, root);
		return (File[]) files.toArray(new File[0]);
	}
	
	/**
	 * 재귀적으로 파일들을 collect 하는 메소드
	 * @param files list
	 * @param file current file
	 */
	private static void addFilesRecursively(List files, File file){
		// Only files are collected and directories produce no entries, so empty directories are
		// not stored in the archive.
		if( file.isFile() ){	//파일일 때.. add then return.
			files.add(file);
			return;
		}
		
		File chidren[] = file.listFiles();
		for(int i=0; i< chidren.length; i++){
			addFilesRecursively(files, chidren[i]);
		}
	}
	
	/**
	 * 테스트코드 
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException{
		
		//compress
		compress(new File("E:/temp"),new File("E:/test.zip")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
