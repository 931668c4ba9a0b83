/*
 * Bundles an Apache HttpResponse with its parsed result. The result is held either as a single
 * body object or as a list, depending on which constructor is used; the other field stays null
 * unless its public setter is called later.
 */
package CRM.Android.KASS.util;

import java.util.List;

import org.apache.http.HttpResponse;

public class RESTResponse
{
    private HttpResponse response  ;
    private Object responseBody ;
    private List responseList;
    public RESTResponse( HttpResponse theResponse, Object theResponseBody )
    {
        setResponse( theResponse );
        setResponseBody( theResponseBody );
    }

    public RESTResponse( HttpResponse theResponse,List theResponseList)
    {
        setResponse( theResponse );
        setResponseList( theResponseList );
    }

    public HttpResponse getResponse()
    {
        return response;
    }

    public Object getResponseBody()
    {
        return responseBody ;
    }

    public List getresponseList()
    {
        return responseList;
    }
    /**
     * Private, so the HttpResponse is fixed at construction while the body and list stay
     * replaceable.
     */
    private void setResponse( HttpResponse theResponse )
    {
        response = theResponse;
    }


    public void setResponseBody(Object theResponseBody )
    {
        responseBody = theResponseBody;
    }

    public void setResponseList( List theResponseList )
    {
        responseList = theResponseList;
    }


    @Override
    public String toString()
    {
        // Delegates to the body's own toString, which requires responseBody to be non-null; the
        // list constructor does not set it.
        return ( responseBody.toString() );
    }


}
