package at.zenrorex.interfaces;

import at.zenrorex.widget.model.WidgetModel_News;
import at.zenrorex.widget.model.WidgetModel_Zodiac;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * GraphQL endpoints of APP_HOST. The queries arrive already URL-encoded, so they are passed on
 * as they are.
 */
public interface RestInterface {

    @GET("graphql")
    Call<WidgetModel_News> getWidget(@Query(value = "query", encoded = true) String query);

    @GET("graphql")
    Call<WidgetModel_Zodiac> getWidgetZodiac(@Query(value = "query", encoded = true) String query);
}
