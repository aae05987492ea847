package com.torviza.web.util;

/**
 * Marks a bean that goes to the server inside a request's params.
 */
public interface IWebBeanParam {
}
