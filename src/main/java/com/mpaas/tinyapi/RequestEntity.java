package com.mpaas.tinyapi;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A request under way: its model, its id, and who hears the answer.
 */
public class RequestEntity {
    private static final Map<String, RequestEntity> PENDING = new ConcurrentHashMap<>();
    private final String serviceId = UUID.randomUUID().toString();
    private final RequestModel requestModel;
    private final ResponseListener listener;

    public interface ResponseListener {
        void onResponse(ResponseModel response);
    }

    public RequestEntity(RequestModel requestModel, ResponseListener listener) {
        this.requestModel = requestModel;
        this.listener = listener;
        PENDING.put(serviceId, this);
    }

    public RequestType getType() {
        return requestModel.getType();
    }

    public String getServiceId() {
        return serviceId;
    }

    public RequestModel getRequestModel() {
        return requestModel;
    }

    /** Hands the answer to the request it names; a request is answered once. */
    static boolean answer(ResponseModel response) {
        RequestEntity entity = response.serviceId == null ? null : PENDING.remove(response.serviceId);
        if (entity == null || entity.listener == null) {
            return false;
        }
        entity.listener.onResponse(response);
        return true;
    }
}
