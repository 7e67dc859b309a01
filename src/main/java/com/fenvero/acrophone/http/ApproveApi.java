/*
 * Retrofit interface returning RxJava Observables: one call fetches the approval list, and the
 * other fetches one entry's data by an id placed in the URL path.
 */
package com.fenvero.acrophone.http;

import com.fenvero.acrophone.http.response.ServiceGuideRoot;
import com.fenvero.acrophone.http.response.ServiceMatterRoot;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface ApproveApi {
    //获取列表，无需参数
    @GET("api/approve/list")
    Observable<ServiceMatterRoot>getListData();

    //获取数据，通过id
    @GET("api/approve/data/{id}")
    Observable<ServiceGuideRoot>getData(@Path("id")String id);
}
