package lafx.ws.support.converter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import laf.core.exception.LRuntimeException;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.config.LWConfigurationException;
import lafx.ws.core.log.LWLog;

/**
 * Copies values between entity objects and LData/LMultiData. It reflects over the entity's
 * declared fields and calls public setters or getters derived from the field names.
 */
public class LWDataConverter {
	
	/**
	 * String, NumberData 등과 같은 Primitive type의 데이터를 엔터티에 매핑한다
	 * LData 에 있는 모든 field를 가져온다.
	 * 
	 * @param data 변환 이전의 object LData
	 * @param obj  변환 후의 object Entity
	 * @return 변환된 object
	 */
	public static Object convertToEntity(LData data, Object obj){
	
		if ( obj == null ){
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to copy from LData to null entity class");
			throw new NullPointerException("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to LData from data to null entity class");
		}
		
		Object arglist[] = new Object[1];
		
		/** 클래스 객체 얻기 */
		Class cls = obj.getClass();
		// Only fields declared on the entity class itself are mapped, not inherited ones. Setters
		// are searched among all public methods, inherited ones included.
		Field fd[] = cls.getDeclaredFields();
		Method mt[] = cls.getMethods();
		int mt_size = mt.length;
		int position;

		for ( int i = 0; i < fd.length; i++ ){
		
			try {
			
				String fdName = fd[i].getName();
                
				// Fields whose names start with "__" or "class$" are never mapped.
				if (fdName.startsWith("__")) {
					continue;
				}
				
				if (fdName.startsWith("class$")) {
					continue;
				}	
				
				if (isSkippedField(fdName)) {
					continue;
				}	  
				
				String fd_head = fdName.substring(0, 1);
				fd_head = fd_head.toUpperCase();
				fdName = fdName.substring(1);
				// Example: field "userName" becomes "UserName", giving the setter name
				// "setUserName".
				fdName = fd_head + fdName;
		
				String setName = "set" + fdName;

				// setter 메소드의 위치를 찾는다.
				position = indexOfMethod(mt, setName, mt_size);
				// field 값을 가져온다.
				arglist[0] = data.get(fd[i].getName());
				// data에 해당 field name이 있을 경우만 변환한다.
				 if ( data.containsKey(fd[i].getName()) && position != -1 ){
					// The first public method with the setter name is used, whatever its parameter
					// type, so the value from data must fit that type or invoke throws. A key that
					// is present with a null value still calls the setter with null, which fails
					// for a primitive parameter.
					mt[position].invoke(obj, arglist);
				 }		 

			}catch (Exception e){
			    // Any failure aborts the whole conversion. Because obj is filled in place, fields
			    // already set stay set on it.
			    LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to convert from LData "+"to Entity class" + e);
			    throw new LRuntimeException("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to convert from LData to Entity class");
			}

		}

		return obj;
	
	}

	/**
	 * convertToEntity 와 기능은 동일하기 하지만 파라미터로 값을 String
	 * 타입으로 받을 것인지의 여부를 결정.<br>
	 * true 일 경우 data.getString 으로 모든 값을 String 으로 설정한다.
	 * 
	 */
	public static Object convertToEntity(LData data, Object obj, boolean isStringValue){
	
		if ( obj == null ){
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to copy from LData to null entity class");
			throw new NullPointerException("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to LData from data to null entity class");
		}
		
		Object arglist[] = new Object[1];
		String arglistStr[] = null;
		
		/** 클래스 객체 얻기 */
		Class cls = obj.getClass();
		Field fd[] = cls.getDeclaredFields();
		Method mt[] = cls.getMethods();
		int mt_size = mt.length;
		int position;

		for ( int i = 0; i < fd.length; i++ ){
		
			try {
			
				String fdName = fd[i].getName();
                
				if (fdName.startsWith("__")) {
					continue;
				}
				
				if (fdName.startsWith("class$")) {
					continue;
				}	
				
				if (isSkippedField(fdName)) {
					continue;
				}	
				
				String fd_head = fdName.substring(0, 1);
				fd_head = fd_head.toUpperCase();
				fdName = fdName.substring(1);
				fdName = fd_head + fdName;
		
				String setName = "set" + fdName;

				// setter 메소드의 위치를 찾는다.
				position = indexOfMethod(mt, setName, mt_size);
				// In string mode every value is read with getString, so the matching setter must
				// take a String.
				if( isStringValue ){
					arglistStr = new String[1];
					arglistStr[0] = data.getString(fd[i].getName());
					// data에 해당 field name이 있을 경우만 변환한다.
					 if ( data.containsKey(fd[i].getName()) && position != -1 ){
						mt[position].invoke(obj, arglistStr);
					 }		 					
									
				}else{
					// field 값을 가져온다.
					arglist[0] = data.get(fd[i].getName());
					// data에 해당 field name이 있을 경우만 변환한다.
					 if ( data.containsKey(fd[i].getName()) && position != -1 ){
						mt[position].invoke(obj, arglist);
					 }
				}
			}catch (Exception e){
			    LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to convert from LData "+"to Entity class" + e);
			    throw new LRuntimeException("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to convert from LData to Entity class");
			}

		}

		return obj;
	
	}

   
	/**
	 * String, NumberData 등과 같은 Primitive type의 데이터를 엔터틸 Array List에 매핑한다.
	 * LMultiData 에 있는 모든 field를 가져온다.
	 * 
	 * @param data 변환 이전의 object LMultiData
	 * @param obj  변환 후의 object Entity ( list 일 필요x, **Entity type 의 single 일 것)
	 * @return 변환된 object 의 ArrayList
	 */		
    public static ArrayList convertToMultiEntity(LMultiData data, Object obj){
	
		if ( obj == null ){
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to copy from LMultiData to null entity class");
			throw new NullPointerException("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to copy from LMultiData to null entity class");
		
		}

		ArrayList arrlist = new ArrayList();
		Object arglist[] = new Object[1];
		
		/** 클래스 객체 얻기 */
		Class obj_Cls = obj.getClass();
		Field fd[] = obj_Cls.getDeclaredFields();
		Method mt[] = obj_Cls.getMethods();
		int mt_size = mt.length;
		int position;
		
		// row size 크기
		int listSize = data.keySize();
		int i, j;

		try{	
			// obj only supplies the class. One new instance is built per index from 0 to
			// keySize()-1, so the class needs an accessible no-argument constructor.
			for ( i = 0; i < listSize; i++){
				// row 마다 new instance
				Object obj_ins = obj_Cls.newInstance();
				for ( j = 0; j < fd.length; j++){
					String fdName = fd[j].getName();
                    
					if (fdName.startsWith("__")) {
						continue;
					}
	
                    if (fdName.startsWith("class$")) {
                        continue;
                    }	
                    
                    if (isSkippedField(fdName)) {
						continue;
                    }                      
                    
					String fd_head = fdName.substring(0, 1);
					fd_head = fd_head.toUpperCase();
					fdName = fdName.substring(1);
					fdName = fd_head + fdName;
	
					String setName = "set" + fdName; 
					position = indexOfMethod(mt, setName, mt_size);

					// data에 해당 field name이 있을 경우만 변환한다.
					if ( data.containsKey(fd[j].getName()) && position != -1 ){
						// i 번째 row의 field 값을 가져온다.
						arglist[0] = data.get(fd[j].getName(), i); 	
						mt[position].invoke(obj_ins, arglist);
					}
				
				}
				
				// Entity i is filled from row i, so the list keeps the row order. A failure on any
				// row discards every row built so far.
				arrlist.add(obj_ins);

			}

		}catch (Exception e){
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to convert from LMultiData "+"to ArrayList of Entity class" + e);
			throw new LRuntimeException("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to convert from LMultiData to ArrayList of Entity class" + e);
		}		
		
		return arrlist;

	}
	
    /**
     * Same as convertToMultiEntity. When isStringValue is true, each value is read with getString
     * and passed to a setter that must take a String.
     */
    public static ArrayList convertToMultiEntity(LMultiData data, Object obj, boolean isStringValue){
	
		if ( obj == null ){
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to copy from LMultiData to null entity class");
			throw new NullPointerException("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to copy from LMultiData to null entity class");
		
		}

		ArrayList arrlist = new ArrayList();
		Object arglist[] = new Object[1];
		String arglistStr[] = null;
		
		/** 클래스 객체 얻기 */
		Class obj_Cls = obj.getClass();
		Field fd[] = obj_Cls.getDeclaredFields();
		Method mt[] = obj_Cls.getMethods();
		int mt_size = mt.length;
		int position;
		
		// row size 크기
		int listSize = data.keySize();
		int i, j;

		try{	
			for ( i = 0; i < listSize; i++){
				// row 마다 new instance
				Object obj_ins = obj_Cls.newInstance();
				for ( j = 0; j < fd.length; j++){
					String fdName = fd[j].getName();
                    
					if (fdName.startsWith("__")) {
						continue;
					}
	
                    if (fdName.startsWith("class$")) {
                        continue;
                    }	
                    
                    if (isSkippedField(fdName)) {
						continue;
                    }                     
                    
					String fd_head = fdName.substring(0, 1);
					fd_head = fd_head.toUpperCase();
					fdName = fdName.substring(1);
					fdName = fd_head + fdName;
	
					String setName = "set" + fdName; 
					position = indexOfMethod(mt, setName, mt_size);

					// data에 해당 field name이 있을 경우만 변환한다.
					if ( data.containsKey(fd[j].getName()) && position != -1 ){
						// stringvalue 체크
						if(isStringValue) {
							arglistStr = new String[1];
							// i 번째 row의 field 값을 String 으로 가져온다.
							arglistStr[0] = data.getString(fd[j].getName(), i);
							mt[position].invoke(obj_ins, arglistStr);							
						}else{
							// i 번째 row의 field 값을 가져온다.
							arglist[0] = data.get(fd[j].getName(), i); 	
							mt[position].invoke(obj_ins, arglist);
						}

					}
				
				}
				
				arrlist.add(obj_ins);

			}

		}catch (Exception e){
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to convert from LMultiData "+"to ArrayList of Entity class" + e);
			throw new LRuntimeException("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to convert from LMultiData to ArrayList of Entity class" + e);
		}		
		
		return arrlist;

	}	

	/**
	 * Entity 를 LData obejct 로 변환한다.
	 * 
	 * @param obj 변환 원기로 하는 Object
	 * @return 결과 LData object
	 */
	public static LData convertToLData(Object obj){

		int cnt;
		Object value = null;
		
		// temporary name
		LData LData_var = new LData("covertedLData");

		/** 클래스 객체 얻기 */
		Class cls = obj.getClass();
		// A null obj fails earlier, at getClass, with a NullPointerException and without the log
		// line the other methods write.
		Field fd[] = cls.getDeclaredFields();
		Method mt[] = cls.getMethods();
		
		for ( cnt = 0; cnt < fd.length; cnt++ ){
			
			try {
				String fdType = (fd[cnt].getType()).getName();				
				String fdName = fd[cnt].getName();
                
				if (fdName.startsWith("__")) {
					continue;
				}	
				
				if (fdName.startsWith("class$")) {
					continue;
				}
				
				if (isSkippedField(fdName)) {
					continue;
				}					

				// static field(serialVersionUID 등)는 entity의 값이 아니다.
				if (Modifier.isStatic(fd[cnt].getModifiers())) {
					continue;
				}

				String fd_head = fdName.substring(0, 1);
				fd_head = fd_head.toUpperCase();
				fdName = fdName.substring(1);
				fdName = fd_head + fdName;
			
				String getterName = "get" + fdName;
				// boolean field는 is 로 시작하는 getter를 쓸 수 있다.
				if (fdType.equals("boolean") && indexOfMethod(mt, getterName, mt.length) == -1) {
					// Example: boolean field "active" uses getActive if it exists, otherwise
					// isActive. Only primitive boolean gets this fallback; a Boolean field needs
					// getActive.
					getterName = "is" + fdName;
				}
					
				Class invoke_mt_arg[] = null;
				// A null parameter-type array means a no-argument method. Every instance field
				// that is not skipped needs a public getter, or the whole conversion fails.
				Method invoke_mt = cls.getMethod(getterName, invoke_mt_arg);
				String invoke_arg[] = null; 
				
				/** class 에서 가져온 data type에 따라 데이터 process를 나눔. */
				if (fdType.equals("java.lang.String")){
					value = invoke_mt.invoke(obj, invoke_arg);
					LData_var.set(fd[cnt].getName(),(String)value);			
				}else if (fdType.equals("int")){
					value = invoke_mt.invoke(obj, invoke_arg);
					// Primitive results come back boxed from invoke, hence the wrapper casts
					// before the typed setters. Wrapper types and all other types go through the
					// generic set.
					LData_var.setInt(fd[cnt].getName(), ((Integer) value).intValue());
				}else if (fdType.equals("double")){
					value = invoke_mt.invoke(obj, invoke_arg);
					LData_var.setDouble(fd[cnt].getName(), ((Double) value).doubleValue());
				}else if (fdType.equals("long")){
					value = invoke_mt.invoke(obj, invoke_arg);
					LData_var.setLong(fd[cnt].getName(), ((Long) value).longValue());
				}else if (fdType.equals("float")){
					value = invoke_mt.invoke(obj, invoke_arg);
					LData_var.setFloat(fd[cnt].getName(), ((Float) value).floatValue()); 
				}else if (fdType.equals("boolean")){
					value = invoke_mt.invoke(obj, invoke_arg);
					LData_var.setBoolean(fd[cnt].getName(), ((Boolean) value).booleanValue());
				}else {
					value = invoke_mt.invoke(obj, invoke_arg);
					LData_var.set(fd[cnt].getName(), value);
				}
				
			}catch (Exception e){
				LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToLData() Using ERROR] : Trying to convert from LData "+"to Entity class");
				throw new LRuntimeException("(M) [LWDataConverterForJeus.convertToLData() Using ERROR] : Trying to convert from LData to Entity class");
			}

		}

		return LData_var;
	
	}


   /**
	* Entity 의 List 를 LMultiData 로 변환한다.
	* List 가 null 이거나 비어 있으면 null 을 반환한다.
	*
	*@param listobj(로컬에서 사용할 Array List 의 이름)
	*@return 결과 LMultiData
	*/
   public static LMultiData convertToLMultiData(List listobj){
   
		LMultiData data = new LMultiData("convertedLMultiData");
		// A null or empty list yields null, not an empty LMultiData.
		if( listobj == null || listobj.size() == 0 ){
		 	return null;	
		}	
		Object obj = null;
		
		/** 클래스 객체 얻기 */
		Class cls = listobj.get(0).getClass();
		// Fields and getters are taken from the first element's class. Every element must be of
		// that class, or invoking a getter on it throws.
		Field fd[] = cls.getDeclaredFields();
		Method mt[] = cls.getMethods();
	
		// Each element appends one value per field, so row i of the result holds element i.
		for(int i = 0; i < listobj.size(); i++){
			
			obj = listobj.get(i);
			
			for(int j = 0; j < fd.length; j++){
				
				try {
					
					String fdType = (fd[j].getType()).getName();				
					String fdName = fd[j].getName();
                    
   	                if (fdName.startsWith("__")) {
   		                continue;
   	                }
   	
                    if (fdName.startsWith("class$")) {
                        continue;
                    }	
                    
                    if (isSkippedField(fdName)) {
						continue;
                    }                       
                    
					// static field(serialVersionUID 등)는 entity의 값이 아니다.
					if (Modifier.isStatic(fd[j].getModifiers())) {
						continue;
					}

	 				String fd_head = fdName.substring(0, 1);
					fd_head = fd_head.toUpperCase();
					fdName = fdName.substring(1);
					fdName = fd_head + fdName;
				
					String getterName = "get" + fdName;
					// boolean field는 is 로 시작하는 getter를 쓸 수 있다.
					if (fdType.equals("boolean") && indexOfMethod(mt, getterName, mt.length) == -1) {
						getterName = "is" + fdName;
					}
						
					Class invoke_mt_arg[] = null;
					Method invoke_mt = cls.getMethod(getterName, invoke_mt_arg);
					String invoke_arg[] = null; 
					
					/** class 에서 가져온 data type에 따라 데이터 process를 나눔. */
					if (fdType.equals("java.lang.String")){
						Object value = invoke_mt.invoke(obj, invoke_arg);
						data.addString(fd[j].getName(), (String)value);			
					}else if (fdType.equals("int")){
						Object value = invoke_mt.invoke(obj, invoke_arg);
						data.addInt(fd[j].getName(), ((Integer) value).intValue());
					}else if (fdType.equals("double")){
						Object value = invoke_mt.invoke(obj, invoke_arg);
						data.addDouble(fd[j].getName(), ((Double) value).doubleValue());
					}else if (fdType.equals("long")){
						Object value = invoke_mt.invoke(obj, invoke_arg);
						data.addLong(fd[j].getName(), ((Long) value).longValue());
					}else if (fdType.equals("float")){
						Object value = invoke_mt.invoke(obj, invoke_arg);
						data.addFloat(fd[j].getName(), ((Float) value).floatValue());
					}else if (fdType.equals("boolean")){
						Object value = invoke_mt.invoke(obj, invoke_arg);
						data.addBoolean(fd[j].getName(), ((Boolean) value).booleanValue());
					}else {
						Object value = invoke_mt.invoke(obj, invoke_arg);
						data.add(fd[j].getName(), value);
					}
					
				}catch (Exception e){
					LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToLMultiData() Using ERROR] : "+"Trying to convert from ArrayList of Entity class to LMultiData");
					throw new LRuntimeException("(M) [LWDataConverterForJeus.convertToLMultiData() Using ERROR] : Trying to convert from ArrayList of Entity class to LMultiData");
				}
				
			}
			
			
		}
		
		return data;
		
   }


	/**
	 * 몇번째 method 인가 판단, method 찾아 setting 할때 사용.
	 * @param Method array, method name ,max size
	 * @return int - method 의 위치, 없으면 -1
	 */
	private static int indexOfMethod (Method[] mt, String methodName, int mt_size){
	
		int i;
		for (i = 0; i < mt_size; i++){
			String item = mt[i].getName();
			if ( item.equals(methodName) ){
				break;	
			}
		}
	
		// i equals mt_size only when the loop ran out without finding a match.
		if ( i == mt_size ) {
		
			return (-1);

		}
		
		return (i);
	}

	/**
	 * AXIS 환경에서 typeDesc 필드는 변환 대상에서 제외한다.
	 */
	private static boolean isSkippedField(String fdName) {
		try {
			// The client type is read from configuration on every call, defaults to AXIS and is
			// compared regardless of case. A configuration error leaves the field not skipped.
			String clientType = LWConfiguration.getInstance().getString("/configuration/lafw/wsc-env", "AXIS").toUpperCase();
			if (("AXIS".equals(clientType)) && ("typeDesc".equals(fdName))) {
				return true;
			}
		}catch (LWConfigurationException e){
		}
		return false;
    }
}
