/*
 * Builds a Retrofit client for the approval PermService endpoint. Both operations post a request
 * envelope object that simple-xml writes as XML, and parse the reply into the matching response
 * envelope. getSoapApi reads the server address and port from XMPPConfiguration on every call, so
 * a changed setting takes effect for the next client built.
 */
package com.fenvero.acrophone.soap;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.PrivilegeUtils;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.soap.request.RequestEnvelope;
import com.fenvero.acrophone.soap.request.RequestServiceGuideEnvelope;
import com.fenvero.acrophone.soap.response.ResponseEnvelope;
import com.fenvero.acrophone.soap.response.ResponseServiceGuideEnvelope;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Client of the online approval web service (SOAP 1.1 over Retrofit with simple-xml). The service
 * runs on the privilege server, found like the other SOAP services (GetAddressService): settings
 * privilege_main_serviceip and privilege_service_port of XMPPConfiguration.
 */
public class SoapService {

    /**
     * Shared by the request envelope classes, which bind it to the "soapenv" prefix.
     */
    public static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * Both calls post to the same path; the operation element inside the body selects the
     * operation, and SOAPAction is sent empty.
     */
    public interface SoapApi {

        //部门的审批事项列表
        @Headers({"Content-Type: text/xml; charset=utf-8", "SOAPAction: \"\""})
        @POST("services/PermService")
        Call<ResponseEnvelope> getPermlistByDeptid(@Body RequestEnvelope envelope);

        //审批事项的办事指南
        @Headers({"Content-Type: text/xml; charset=utf-8", "SOAPAction: \"\""})
        @POST("services/PermService")
        Call<ResponseServiceGuideEnvelope> getPermissionByPermid(@Body RequestServiceGuideEnvelope envelope);
    }

    public static SoapApi getSoapApi() {
        XMPPConfiguration config = new XMPPConfiguration(IMSDroid.getContext());
        // When nothing is stored, the PrivilegeUtils defaults are used.
        String serviceIp = config.getString(PrivilegeUtil.PRIVILEGE_MAIN_SERVICEIP, PrivilegeUtils.DEFAULT_PRIVILEGE_MAIN_SERVICEIP);
        String servicePort = config.getString(PrivilegeUtil.PRIVILEGE_SERVICE_PORT, PrivilegeUtils.DEFAULT_PRIVILEGE_SERVICE_PORT);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + serviceIp + ":" + servicePort + "/")
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
                .build();
        return retrofit.create(SoapApi.class);
    }
}
