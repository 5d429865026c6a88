package com.sina.sinavideo.core.v2.struct;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Mutable state shared between the caller and VDBaseRequest. It holds the inputs (key, path, cache
 * and save type) and receives the results (model, parsed, errorMessage). key names the cache file,
 * so requests with equal keys share one file.
 */
public final class VDRequestStruct {

    //the key of this request
    public String key = "";

    //the type of cache
    public static enum eVDRequestStructCacheType {
    	HalfDB,                     //use data base cache
    	Global,                     //only use file cache
    	Nothing,                    //no cache
    }
    /**
     * loadCache reads only Global and HalfDB. With Nothing, the cache lookup always fails and the
     * network is always used.
     */
    public eVDRequestStructCacheType cacheType = eVDRequestStructCacheType.Nothing;
    
    
    //the type of save data
    public static enum eVDRequestStructSaveType {
    	SaveToDB,                   //save data to data base
    	SaveToFile,                 //save data to file
    	SaveNothing                 //no save
    }
    /**
     * Checked together with cacheType after a network success. SaveToFile writes the file cache
     * even when cacheType is not Global.
     */
    public eVDRequestStructSaveType saveType = eVDRequestStructSaveType.SaveNothing;

    //the model class of json data
    public Class<?> modelClass;
    
    //the path of http
    public String path = "";
    /*========================the next parser data to the requestor===========*/
    /*whether the data was parsed from a network response*/
    public boolean parsed = false;
    
    /*Now it is loading http */
    public boolean loading = false;
    
    /*use cache when request is loading */
    public boolean useCache = false;
    
    /**
     * Passed through to RequestFactory for JSON requests only. XML requests always use 1.
     */
    public int method = 1;
    public List<NameValuePair> params;

    public int errorCode = 0;
    
    /*the raw data type: JSON XML*/
    public static enum eVDBaseRequestRawDataType {
		Json,
		XML,
	};
    public eVDBaseRequestRawDataType rawDataType = eVDBaseRequestRawDataType.Json;

    public int retryCount = 2;
    
    /*the target request handle*/
    public long requestId = 0;
    /**
     * Filled after submit from task.getRequestId() and handed to httpHandler.cancel by
     * cancel().
     */
    public int handleId = 0;
    
    //the max age of cache files
    public int cacheMaxAge = 60 * 60 * 2;
    
    /*the parser model data*/
    public VDBaseModel model = null;
    
    /*when data is error, show this message*/
    public String errorMessage = "";

}
