/*
 * Builds a resource query from device and runtime details plus per-type request parameters, sends
 * it over RPC, and routes each returned resource info to a handler for its business type. Those
 * handlers download or convert items into entities and pass them to a remote processor reached
 * through DynamicReleaseProcessorConnection. The constructor fills a SparseArray of
 * request-parameter providers, which buildResourceParams reads whenever rpcRequest assembles a
 * request. Results flow from rpcRequest through processDynamicReleaseResult, processInfoList and
 * processResourceInfo to a per-type handler, and finally to processDynamicRelease2, which retries
 * dead or oversized binder calls. Failures reach the caller through the callback's onFailed,
 * always with code -1.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor;

import android.content.Context;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.util.SparseArray;

import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseBehaveLogger;
import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseProcessorConnection;
import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseRequestParameter;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseProcessResult;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.IDynamicReleaseProcessor;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.birdnest.BirdNestRequestParameter;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.BundleRequestParameter;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.download.DownloadTransportCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.download.ResourceDownloader;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.util.DynamicReleaseChecker;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.util.ResIdMatcher;
import com.alipay.android.phone.mobilecommon.dynamicrelease.storage.DynamicReleaseDatabaseHelper;
import com.alipay.mobile.common.info.DeviceInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.LoggingUtil;
import com.alipay.mobile.common.rpc.RpcFactory;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.UnionResourceFacade;
import com.alipay.mobileappcommon.biz.rpc.dynamic.WireLiteWrapper;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionPlatformType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceParam;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceRequest;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceResult;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceParam;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceResult;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class DynamicReleaseCenterOperator {

	private final Context appContext;
	private final ResourceDownloader resourceDownloader;
	/**
	 * Providers keyed by DynamicResourceBizType value; filled only in the constructor, and a type
	 * with no entry is skipped when request parameters are built.
	 */
	private SparseArray<DynamicReleaseRequestParameter> requestParameters = new SparseArray<DynamicReleaseRequestParameter>();
	/**
	 * The hotpatch and cmd providers are created by reflection, each in its own try, so a missing
	 * class or failing constructor only logs and leaves that type unregistered; the bundle and
	 * birdnest providers are built directly and unguarded, so an exception from them escapes the
	 * constructor. The providers and the downloader receive the context as passed in, while only
	 * the field holds the application context.
	 */
	public DynamicReleaseCenterOperator(Context appContext){
		this.appContext = appContext.getApplicationContext();
		this.resourceDownloader = new ResourceDownloader(appContext);
		
		try {
			Class<?> paramClazz = Class.forName("com.alipay.android.phone.mobilecommon.dynamicrelease.processor.hotpatch.HotpatchRequestParameter");
			Constructor<?> paramConstructor = paramClazz.getConstructor(new Class[]{Context.class});
			paramConstructor.setAccessible(true);
			DynamicReleaseRequestParameter hotpatchParam = (DynamicReleaseRequestParameter) paramConstructor.newInstance(appContext);
			if(hotpatchParam != null){
				LoggerFactory.getTraceLogger().debug("DynamicRelease", "register HotpatchRequestParameter");
				registerRequestParameter(DynamicResourceBizType.HOTPATCH.getValue(), hotpatchParam);
			}else
				LoggerFactory.getTraceLogger().debug("DynamicRelease", "Failed to crate HotpatchRequestParameter");
		} catch (Throwable e) {
			LoggerFactory.getTraceLogger().error("DynamicRelease", "Failed to register HotpatchRequestParameter", e);
		}
		registerRequestParameter(DynamicResourceBizType.BUNDLE.getValue(), new BundleRequestParameter(appContext));
		registerRequestParameter(DynamicResourceBizType.BIRDNEST.getValue(), new BirdNestRequestParameter(appContext));
		try{
			// Calls a method named create on the cmd class with the context; a null return is
			// logged and leaves CMD unregistered.
			DynamicReleaseRequestParameter cmdParam = (DynamicReleaseRequestParameter) ReflectUtil.invokeMethod(
					"com.alipay.android.phone.mobilesdk.cmd.CmdRequestParameter", "create", 
					new Class[]{Context.class}, new Object[]{appContext});
			if(cmdParam != null){
				LoggerFactory.getTraceLogger().debug("DynamicRelease", "register CmdRequestParameter");
				registerRequestParameter(DynamicResourceBizType.CMD.getValue(), cmdParam);
			}else
				LoggerFactory.getTraceLogger().debug("DynamicRelease", "Failed to crate CmdRequestParameter");
		} catch(Throwable e) {
			LoggerFactory.getTraceLogger().error("DynamicRelease", "Failed to register CmdRequestParameter", e);
		}
				
	}
	
	private void registerRequestParameter(int dynamicResourceType, DynamicReleaseRequestParameter requestParameter){
		LoggerFactory.getTraceLogger().debug("DynamicRelease", "registerDynamicReleaseRequestParameter type = " + dynamicResourceType);
		// A second registration for the same type replaces the first.
		requestParameters.put(dynamicResourceType, requestParameter);
	}
	
	/**
	 * Output order follows types, but a type with no provider, a null parameter or a throwing
	 * provider is dropped, so the list can be shorter than types or empty. For example, types
	 * [HOTPATCH, CMD] with only CMD registered yields one parameter.
	 */
	private List<UnionResourceParam> buildResourceParams(List<Integer> types){
		LoggerFactory.getTraceLogger().info("DynamicRelease", "getResourceParams(): types=" + StringUtil.collection2String(types));
		List<UnionResourceParam> ret = new ArrayList<>(types.size());
        for (Integer type : types) {
        	DynamicReleaseRequestParameter requestParam = requestParameters.get(type);
            if (requestParam == null) {
            	LoggerFactory.getTraceLogger().error("DynamicRelease", "Failed to get requestParameter(null) for type: " + type);
                continue;
            }
            try {
	            DynamicResourceParam dynamicResourceParam = requestParam.getRequestParam();
	            if(dynamicResourceParam == null){
	            	LoggerFactory.getTraceLogger().error("DynamicRelease", "Failed to get dynamicResourceParam(null) for type: " + type);
	                continue;
	            }
				UnionResourceParam wrapper = WireLiteWrapper.toUnionResourceParam(dynamicResourceParam);
	            ret.add(wrapper);
            } catch(Throwable e){
            	LoggerFactory.getTraceLogger().error("DynamicRelease", "Failed to get requestParameter for type: " + type, e);
            }
        }
        return ret;
	}

	/**
	 * Returns true only when the RPC succeeds, the server asks for no delay, and at least one
	 * returned info passes checkLegal; null or empty types return false without touching the
	 * callback. DRCRuntimeInfo is read before the try block, so it must be non-null or the
	 * exception leaves this method.
	 */
	boolean rpcRequest(DynamicReleaseRuntimeInfo DRCRuntimeInfo, RpcFactory rpcFactory, List<Integer> types, IDynamicReleaseCallback callback) {
		LoggerFactory.getTraceLogger().debug("DynamicRelease", "DynamicReleaseCenterOperator.rpcRequest(runtimeInfo=" 
				+ DRCRuntimeInfo + ", types=" + StringUtil.collection2String(types));
		if(types == null || types.size() == 0) {
			return false;
		}
		
		boolean bSuccess = false;
		UnionResourceRequest rpcRequest = new UnionResourceRequest();
		rpcRequest.platform = UnionPlatformType.android;
		rpcRequest.productId = DRCRuntimeInfo.getProductId();
		rpcRequest.productVersion = DRCRuntimeInfo.getProductVersion();
		rpcRequest.releaseVersion = LoggerFactory.getLogContext().getReleaseCode();
		rpcRequest.utdid = DeviceInfo.createInstance(this.appContext).getmDid();
        rpcRequest.clientId = DeviceInfo.createInstance(appContext).getClientId();
		rpcRequest.phoneBrand = android.os.Build.BRAND;
		rpcRequest.phoneModel = android.os.Build.MODEL;
		rpcRequest.vmType = WireLiteWrapper.toUnionAndroidVmType(VmTypeDetector.getVmType());
		rpcRequest.channel = DRCRuntimeInfo.getChannel();
		rpcRequest.apiLevel = android.os.Build.VERSION.SDK_INT + "";
		rpcRequest.netType = DeviceInfo.createInstance(appContext).getAccessPoint();
		rpcRequest.uid = DRCRuntimeInfo.getUid();
		rpcRequest.cpuInstructionList = CpuInstructionDetector.getCpuInstructionList();
		rpcRequest.manufacturer = Build.MANUFACTURER;
		rpcRequest.extraInfo = DRCRuntimeInfo.getExtraInfo();
		// Guarded separately so a failure here leaves osVersion unset instead of stopping the
		// request.
		try {
        	rpcRequest.osVersion = Build.VERSION.RELEASE;
        } catch (Throwable e){
        	LoggerFactory.getTraceLogger().error("DynamicRelease", e);
        }

		// Sent even when empty, for example when no provider produced a parameter for the
		// requested types.
		rpcRequest.resourceParam = this.buildResourceParams(types);
		LoggerFactory.getTraceLogger().warn("DynamicRelease", "rpc request: " + rpcRequest);

		try{
			// Any exception from the proxy or the call lands in the outer catch, which logs it and
			// reports it to the callback as a failure.
			UnionResourceFacade unionResourceFacade = rpcFactory.getBgRpcProxy(UnionResourceFacade.class);
			UnionResourceResult unionResourceResult = unionResourceFacade.getUnionResource(rpcRequest);
			LoggerFactory.getTraceLogger().warn("DynamicRelease", "rpc result: " + unionResourceResult);
			// Three outcomes: no result, an unsuccessful result (both reported as failures,
			// returning false), or a success that is processed unless a delay is requested.
			if (unionResourceResult == null){
                RuntimeException e = new IllegalStateException("result == null");
                DynamicReleaseBehaveLogger.writeRPCLog("Start|Fail", e);
                notifyFailure(callback, LoggingUtil.throwableToString(e));
			}else if(!unionResourceResult.success){
                RuntimeException e = new IllegalStateException("result.success=false");
                DynamicReleaseBehaveLogger.writeRPCLog("Start|Fail", e);
                notifyFailure(callback, LoggingUtil.throwableToString(e));
			}else{
            	DynamicReleaseBehaveLogger.writeRPCLog("Start|Success", null);

                // the server may ask the client to wait before processing
                boolean bContinue = true;
                if (unionResourceResult.limit != null) {
                    // The delay is waittime plus a random value in [0, randomtime). For example,
                    // waittime 60 and randomtime 30 give a delay of 60 to 89. A randomtime of 0 or
                    // less adds no random part.
                    long delay = unionResourceResult.limit.waittime
                    		+ (unionResourceResult.limit.randomtime > 0
                    				? (new Random()).nextInt(unionResourceResult.limit.randomtime) : 0);
                    // A zero or negative delay, for example waittime 0 with randomtime 0, lets
                    // processing continue. Otherwise the caller is told of the failure, the remote
                    // processor is passed the delay, the result is discarded and false is
                    // returned.
                    if (delay > 0) {
                        bContinue = false;
                        notifyFailure(callback, "result.limit.delay=" + delay);
                        DynamicReleaseProcessorConnection dpmsc = DynamicReleaseProcessorConnection.acquire(appContext);
						// The connection is released in finally, so it goes back even when
						// processRpcLimit throws; that exception then reaches the outer catch.
						try {
							dpmsc.getProcessor().processRpcLimit(delay);
						} finally {
							DynamicReleaseProcessorConnection.release(appContext, dpmsc);
						}
                    }
                }
                if (bContinue) {
					// Converts the protobuf result into the wrapper model the processing methods
					// work on.
					DynamicResourceResult internalResult = WireLiteWrapper.toDynamicResourceResult(unionResourceResult);
					bSuccess = processDynamicReleaseResult(internalResult, callback);
                }
			}
			
			
		}catch(Throwable e){
			DynamicReleaseBehaveLogger.writeRPCLog("Start|Fail", e);
			LoggerFactory.getTraceLogger().error("DynamicRelease", e);
			notifyFailure(callback, LoggingUtil.throwableToString(e));
		}
		
		return bSuccess;
	}

	/**
	 * Does nothing for a null callback; an exception thrown by onFailed is only logged, so
	 * reporting a failure never disturbs the caller's flow.
	 */
	private static void notifyFailure(IDynamicReleaseCallback callback, String err) {
        if (callback != null) {
            try {
                callback.onFailed(-1, err);
            } catch (Throwable e) {
            	LoggerFactory.getTraceLogger().warn("DynamicRelease", e);
            }
        }
    }

	/* rpc result */
	public boolean processDynamicReleaseResult(DynamicResourceResult result, IDynamicReleaseCallback callback) {
		LoggerFactory.getTraceLogger().warn("DynamicRelease", "process DynamicResourceResult: " + result);
		boolean bRet = false;
		List<DynamicResourceInfo> infoList = result.info;
		if(infoList == null || infoList.isEmpty()){
			String err = "infoList=" + StringUtil.collection2String(infoList) + ", bRet=false";
			LoggerFactory.getTraceLogger().warn("DynamicRelease", err);
			notifyFailure(callback, err);
		}else{
			bRet = processInfoList(infoList, callback);
		}
		return bRet;
	}

	/**
	 * Each info gets a fresh checker; infos that fail checkLegal are skipped silently, and a
	 * failure is reported only when none pass. A true result means at least one info was handed to
	 * processing, not that processing succeeded, because processResourceInfo returns nothing.
	 */
	private boolean processInfoList(List<DynamicResourceInfo> infoList, IDynamicReleaseCallback callback) {
		boolean bRet = false;
		for(DynamicResourceInfo info : infoList){
			DynamicReleaseChecker checker = new DynamicReleaseChecker();
			if(checker.checkLegal(appContext, info)){
				bRet = true;
				processResourceInfo(info, callback);
			}
		}
		if(!bRet)
			notifyFailure(callback, "checkLegal(infoList)==false");
		return bRet;
	}

	@SuppressWarnings("incomplete-switch")
	private void processResourceInfo(DynamicResourceInfo info, IDynamicReleaseCallback callback) {
		LoggerFactory.getTraceLogger().debug("DynamicRelease", "process DynamicResourceInfo: " + info);
		final String type = info.bizType.name();
		// The info's version is passed on to the handlers as the version tag for the whole batch.
		final String rollbackVer = info.version;

        List<DynamicResourceItem> items = new ArrayList<DynamicResourceItem>();
        
		if(info.item != null && !info.item.isEmpty()){
			items.addAll(info.item);
		}

		switch(info.bizType){
		case HOTPATCH:
			processHotpatchInfo2(info, type, rollbackVer, items);
			break;
		case BUNDLE:
		case BIRDNEST:
			processBundleInfo(info, type, rollbackVer, items, callback);
			break;
		case CMD:
			processCmdInfo2(info, type, rollbackVer, items);
			break;
		}
	}
	
	/**
	 * With rollback set and items present, only the first item is applied; with rollback set and
	 * no items, a rollback entity is built from the currently installed hotpatch version. Without
	 * rollback the first item is applied, so such an info must carry at least one item or
	 * items.get(0) throws out of this method. Any items after the first are ignored.
	 */
	private void processHotpatchInfo2(DynamicResourceInfo info, String type, 
			String rollbackVer, List<DynamicResourceItem> items){
		List<DynamicResourceItem> applyItems = null;
		List<DynamicReleaseEntity> rollbackEntities = null;
		
		if(info.rollback){
			if(!items.isEmpty()){
				applyItems = new ArrayList<>(1);
				applyItems.add(items.get(0));
			}else{
				// no item to apply: roll back the currently installed hotpatch version
				String releaseVersion = rollbackVer = LoggerFactory.getLogContext().getHotpatchVersion();
				DynamicReleaseEntity rollbackEntity = new DynamicReleaseEntity(
						releaseVersion, releaseVersion, releaseVersion, null, null, null);
				rollbackEntity.setQuickRollback(info.quickRollback);
				rollbackEntities = new ArrayList<>();
				rollbackEntities.add(rollbackEntity);
			}
		}else{
			applyItems = new ArrayList<>(1);
			applyItems.add(items.get(0));
		}
		
		// download
		if(applyItems != null && !applyItems.isEmpty()){
			List<DynamicReleaseEntity> applyEntities = resourceDownloader.download(info, applyItems, null);
			// All or nothing: if the downloader returns fewer entities than requested (for example
			// 0 of 1), nothing is passed to the processor and no failure is reported, since this
			// path has no callback.
			if(applyItems.size() == applyEntities.size()){
				processDynamicRelease2(type, rollbackVer, applyEntities, null);
			}else{
				TraceLogger.w("DynamicRelease", "processHotpatchInfo();  download failed: " 
								+ StringUtil.collection2String(applyEntities) + " return.");
				return;
			}
		}else{
			// Reached only in the rollback-without-items case, where rollbackEntities holds the
			// single entity built above.
			processDynamicRelease2(type, rollbackVer, null, rollbackEntities);
		}
	}
	
	/**
	 * Items with resStatus 0 become rollback entities directly; every other item is an apply item
	 * that must be downloaded. Either list stays null when no item falls into it.
	 */
	private void processBundleInfo(DynamicResourceInfo info, String type, String rollbackVer, 
				List<DynamicResourceItem> items, IDynamicReleaseCallback callback) {
		List<DynamicReleaseEntity> applyEntities = null;
        List<DynamicReleaseEntity> rollbackEntities = null;
        List<DynamicResourceItem> applyItems = null;

        // split items into rollback items and apply items. 
        for (DynamicResourceItem item : items) {
        	if (item.resStatus == 0) {
        		if (rollbackEntities == null) {
        			rollbackEntities = new ArrayList<DynamicReleaseEntity>();
        		}
        		rollbackEntities.add(new DynamicReleaseEntity(rollbackVer, item));
        	} else {
        		if (applyItems == null) {
        			applyItems = new ArrayList<>();
        		}
        		applyItems.add(item);
        	}
        }

        Throwable insertDBException = null;
        
        try {
            // Every item from both groups is stored under the type and version before any
            // download. On failure each item is logged, the callback is failed, and nothing is
            // downloaded or passed to the processor.
            DynamicReleaseDatabaseHelper.getInstance(appContext).insertDynamicResourceItem(type, rollbackVer, items);
        } catch (Throwable e) {
        	insertDBException = e;
            TraceLogger.e("DynamicRelease", "Failed to insert: " 
            		+ StringUtil.collection2String(items) + " into database. ", e);
        }
        
        if(insertDBException != null){
        	for (DynamicResourceItem item : items){
                DynamicReleaseBehaveLogger.writeLog(type, item.resId, item.resVersion, item.resStatus,
                        "Start|Fail_Database", insertDBException);
            }
        	notifyFailure(callback, LoggingUtil.throwableToString(insertDBException));
        } else {
            // download
        	if(applyItems != null && !applyItems.isEmpty()){
	            TransportCallback downloadCallback = null;
	            if (callback != null) {
	                // Download progress is forwarded to the caller only when a callback exists.
	                downloadCallback = new DownloadTransportCallback(callback);
	            }
	            applyEntities = this.resourceDownloader.download(info, applyItems, downloadCallback);

	            boolean rollbackApplyDownloadFailed = false;
	            boolean applyDownloadFailed = false;
	            // Judged by how the results are used below, the first set holds apply resIds that
	            // also have a rollback entity, and the second holds apply resIds missing from the
	            // downloaded entities.
	            Set<String> applyRollbackItems = ResIdMatcher.matchResIds(applyItems, rollbackEntities, true);
	            TraceLogger.i("DynamicRelease", "applyRollbackItems=" + StringUtil.collection2String(applyRollbackItems));
	            Set<String> downloadFailedItems = ResIdMatcher.matchResIds(applyItems, applyEntities, false);
	            TraceLogger.i("DynamicRelease", "downloadFailedItems=" + StringUtil.collection2String(downloadFailedItems));
	            if(!downloadFailedItems.isEmpty()){
	            	// Classifies each failed resId as belonging to the apply-with-rollback group
	            	// or the plain apply group; the loop stops once both groups are known to have
	            	// failed.
	            	for(String downloadFailedItem : downloadFailedItems){
	            		if(applyRollbackItems.contains(downloadFailedItem)){
	            			rollbackApplyDownloadFailed = true;
	            		}else{
	            			applyDownloadFailed = true;
	            		}
	            		if(rollbackApplyDownloadFailed && applyDownloadFailed){
	            			break;
	            		}
	            	}
	            }
	            if(!rollbackApplyDownloadFailed && !applyDownloadFailed){
	            	TraceLogger.i("DynamicRelease", "All [*apply] bundle download success, continue processing.");
	            }else{
	            	// A group with any failed download is dropped whole. For example, plain apply
	            	// items A and B with only A downloaded: B's failure sets applyDownloadFailed,
	            	// A is removed, and only rollback entities, if any, go on. If instead C (also
	            	// rolled back) failed and plain D succeeded, only C's group is dropped and D
	            	// is kept.
	            	if(!applyEntities.isEmpty()){
	            		// drop the entities of the group whose download failed
		            	Iterator<DynamicReleaseEntity> iter = applyEntities.iterator();
		            	while(iter.hasNext()){
		            		DynamicReleaseEntity applyEntity = iter.next();
		            		if(applyRollbackItems.contains(applyEntity.resId)){
		            			if(rollbackApplyDownloadFailed){
		            				TraceLogger.d("DynamicRelease", "Remove [rollback->[apply]] DynamicReleaseEntity:" + applyEntity);
		            				iter.remove();
		            				DynamicReleaseBehaveLogger.writeLog(type, applyEntity.resId, applyEntity.resVersion, 1, "Start|Fail_Download");
		            			}
		            		}else if(applyDownloadFailed){
		            			TraceLogger.d("DynamicRelease", "Remove [apply] DynamicReleaseEntity:" + applyEntity);
		            			iter.remove();
		            			DynamicReleaseBehaveLogger.writeLog(type, applyEntity.resId, applyEntity.resVersion, 1, "Start|Fail_Download");
		            		}
		            	}
	            	} else {
	            		TraceLogger.i("DynamicRelease", "All [*apply] bundle download failed, continue processing.");
	            	}
	            }
        	}else{
        		// The callback is failed here even though any rollback entities are still passed
        		// to the processor below.
        		String err = "applyItems is empty, no need to download.";
				TraceLogger.i("DynamicRelease", err);
				notifyFailure(callback, err);
        	}

            // applyEntities is null when there were no apply items; the processor is called only
            // when at least one list has entries.
            if ((applyEntities != null && !applyEntities.isEmpty()) 
            		|| (rollbackEntities != null && !rollbackEntities.isEmpty())) {
                processDynamicRelease2(type, rollbackVer, applyEntities, rollbackEntities);
            } else {
            	TraceLogger.w("DynamicRelease", "[applyEntities && rollbackEntities] is empty. return.");
                return;
            }
        }
	}
	
	/**
	 * Cmd items skip the database and the downloader: each becomes an entity directly, carrying
	 * its URL, MD5 and inline file content. An empty item list still sends an empty apply list to
	 * the processor.
	 */
	private void processCmdInfo2(DynamicResourceInfo info, String type, String rollbackVer, List<DynamicResourceItem> items){
		LoggerFactory.getTraceLogger().debug("DynamicRelease", "processCmdInfo() : info=" + info);
		
		List<DynamicReleaseEntity> applyEntities = new ArrayList<>(items.size());
		for(DynamicResourceItem item : items){
			DynamicReleaseEntity applyEntity = new DynamicReleaseEntity(rollbackVer, 
					item.resId, item.resVersion, item.resType, item.fileMD5, item.fileUrl, item.fileContent, null, null);
			applyEntities.add(applyEntity);
		}
        this.processDynamicRelease2(type, rollbackVer, applyEntities, null);
	}

	/**
	 * The connection is released in finally, after any retry, so the first connection is still
	 * held while retries acquire their own. Every exception ends in the outer catch, which logs
	 * each rollback entity with status 0 and each apply entity with status 1, then swallows the
	 * error; the caller is not told, and the returned result is only logged.
	 */
	private void processDynamicRelease2(String type, String rollbackVer,
			List<DynamicReleaseEntity> applyEntities, List<DynamicReleaseEntity> rollbackEntities) {
	    DynamicReleaseProcessResult result = null;
	    DynamicReleaseProcessorConnection dpmsc = null;
		try {
			try {
				dpmsc = DynamicReleaseProcessorConnection.acquire(appContext);
				result = dpmsc.getProcessor().processDynamicRelease(type, rollbackEntities, applyEntities);
			}catch(RemoteException ex){
				LoggerFactory.getTraceLogger().warn("DynamicRelease", ex);
				// Only dead or oversized binder transactions are retried; any other
				// RemoteException leaves result null and is rethrown.
				if (ex instanceof DeadObjectException || ex instanceof TransactionTooLargeException) {
					result = retryProcessRelease(type, rollbackEntities, applyEntities);
				}
				// Still null when the exception was not retryable, or when every retry failed or
				// returned null.
				if (result == null) {
					throw ex;
				}
			}finally{
				LoggerFactory.getTraceLogger().verbose("DynamicRelease", "DynamicReleaseProcessService return (don't process). result=" + result + ", drt=" + type + ", drv=" + rollbackVer);
				DynamicReleaseProcessorConnection.release(appContext, dpmsc);
			}
		} catch(Throwable e){
			if(rollbackEntities != null && !rollbackEntities.isEmpty()){
				for(DynamicReleaseEntity entity : rollbackEntities){
					DynamicReleaseBehaveLogger.writeLog(type, entity.resId, entity.resVersion, 0, "Start|Fail_Remote", e);
				}
			}
			if(applyEntities != null && !applyEntities.isEmpty()){
				for(DynamicReleaseEntity entity : applyEntities){
					DynamicReleaseBehaveLogger.writeLog(type, entity.resId, entity.resVersion, 1, "Start|Download|Verify|Fail_Remote", e);
				}
			}
			LoggerFactory.getTraceLogger().error("DynamicRelease", "processDynamicRelease() exception occur.", e);
		}
	}

	/**
	 * Up to three attempts (retryCnt 0, 1 and 2), each on a freshly acquired connection that is
	 * released in finally, and the counter increases even when an attempt throws. A null result
	 * from the processor also triggers another attempt. For example, DeadObjectException twice and
	 * then a result returns that result on the third try; three failures return null. Exceptions
	 * other than the two retryable binder kinds propagate at once.
	 */
	private DynamicReleaseProcessResult retryProcessRelease(String type, List<DynamicReleaseEntity> rollbackEntities, List<DynamicReleaseEntity> applyEntities) throws RemoteException {
		DynamicReleaseProcessResult result = null;
		int retryCnt = 0;
		while ((result == null) && (retryCnt <= 2)){
			DynamicReleaseProcessorConnection dpmsc = DynamicReleaseProcessorConnection.acquire(appContext);
			IDynamicReleaseProcessor dynamicReleaseProcessor = dpmsc.getProcessor();

			try {
				result = dynamicReleaseProcessor.processDynamicRelease(type, rollbackEntities, applyEntities);
			} catch (RemoteException ex){
				LoggerFactory.getTraceLogger().warn("DynamicRelease", ex);
				// only a dead or oversized binder transaction is retried
				if (!(ex instanceof DeadObjectException || ex instanceof TransactionTooLargeException)) {
					throw ex;
				}
			} finally {
				retryCnt++;
				DynamicReleaseProcessorConnection.release(appContext, dpmsc);
			}
		}
		return result;
	}

	
}
