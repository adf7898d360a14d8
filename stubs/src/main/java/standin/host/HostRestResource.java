/* Stand-in for the Confluence host's own REST API for pages and space properties (the host cannot be had here); see README. */
package standin.host;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.Map;

/** Saving a page publishes the host's page created / updated event. */
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class HostRestResource {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final HostServices services;

    public HostRestResource(HostServices services) {
        this.services = services;
    }

    @POST
    @Path("content")
    public Response createPage(JsonNode body) {
        return savePage(null, body);
    }

    @PUT
    @Path("content/{id}")
    public Response updatePage(@PathParam("id") long id, JsonNode body) {
        return savePage(id, body);
    }

    private Response savePage(Long id, JsonNode body) {
        if (AuthenticatedUserThreadLocal.get() == null) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        // Only the space key, title and storage body are read. Any version number in the body is
        // ignored and the host adds one to the version itself, while Confluence's REST API expects
        // the next version number in the body.
        Page page = services.savePage(id, body.path("space").path("key").asText(null), body.path("title").asText(null),
                body.path("body").path("storage").path("value").asText(null));
        if (page == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.ok(Map.of("id", page.getIdAsString(), "type", "page", "title", page.getTitle(),
                "space", Map.of("key", page.getSpaceKey()), "version", Map.of("number", page.getVersion()))).build();
    }

    @GET
    @Path("space/{key}/property/{property}")
    public Response getSpaceProperty(@PathParam("key") String spaceKey, @PathParam("property") String propertyKey) throws IOException {
        String value = services.getSpaceProperty(spaceKey, propertyKey);
        if (value == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.ok(Map.of("key", propertyKey, "value", MAPPER.readTree(value))).build();
    }

    @PUT
    @Path("space/{key}/property/{property}")
    public Response setSpaceProperty(@PathParam("key") String spaceKey, @PathParam("property") String propertyKey, JsonNode body)
            throws IOException {
        if (AuthenticatedUserThreadLocal.get() == null) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        services.setSpaceProperty(spaceKey, propertyKey, MAPPER.writeValueAsString(body.get("value")));
        return getSpaceProperty(spaceKey, propertyKey);
    }
}
