/*
 * Declares a form-encoded POST to the token endpoint and the shape of its reply. Retrofit
 * implements the interface at runtime, TokenService supplies the arguments, and the Gson converter
 * from NetworkModule maps the JSON body onto TokenModel.
 */
package pl.welvero.imapmobile.api;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TokenApi {

    /**
     * Each parameter becomes a form field under its annotated name, and the Number is sent as its
     * string form, so 1 becomes "1".
     */
    @FormUrlEncoded
    @POST("/gplogin_service/gprest/service/generateToken")
    Observable<TokenModel> getToken(@Field("username") String username,
                                    @Field("password") String password,
                                    @Field("request") String request,
                                    @Field("referer") String referer,
                                    @Field("clientid") String clientid,
                                    @Field("f") String f,
                                    @Field("_servicesUrl") Number _servicesUrl
    );

    /**
     * Gson sets these fields by name through reflection, so a key that is absent from the reply
     * leaves its field null.
     */
    class TokenModel {
        String token;
        Long expiration;
        Long expirationDate;
        String loginResult;
        List<String> roles;

        public String getToken() {
            return token;
        }

        public Long getExpiration() {
            return expiration;
        }

        public Long getExpirationDate() {
            return expirationDate;
        }

        public String getLoginResult() {
            return loginResult;
        }

        public List<String> getRoles() {
            return roles;
        }
    }
}
