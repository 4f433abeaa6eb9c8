/*
 * Evicts Redis cache entries around methods marked CacheEvictAll. The key expression is evaluated
 * against the call's arguments before the method runs. The method then proceeds, and only after it
 * returns normally are the keys matching the cache pattern looked up and deleted. If evaluating
 * the key throws, the method still runs but nothing is evicted. If the method throws, the
 * exception passes out and eviction is skipped.
 */
package com.welsatro.library.cache.aspect;

import com.welsatro.library.cache.annotations.CacheEvictAll;

import java.lang.reflect.Method;
import java.util.Set;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.boot.autoconfigure.cache.CacheProperties;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Aspect
@Component
public class CacheEvictAllAspect {
    private final StringRedisTemplate redisTemplate;
    private final CacheProperties cacheProperties;

    public CacheEvictAllAspect(StringRedisTemplate redisTemplate, CacheProperties cacheProperties) {
        this.redisTemplate = redisTemplate;
        this.cacheProperties = cacheProperties;
    }

    private final SpelExpressionParser spelParser = new SpelExpressionParser();

    private final DefaultParameterNameDiscoverer nameDiscoverer = new DefaultParameterNameDiscoverer();

    @Around(value = "@annotation(com.welsatro.library.cache.annotations.CacheEvictAll)")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        final Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        CacheEvictAll cacheEvictAll = method.getAnnotation(CacheEvictAll.class);
        final String key = cacheEvictAll.key();
        String keyValue;
        try {
            // A blank key is no expression: it evicts every key of the cache.
            keyValue = StringUtils.hasText(key) ? generateKeyBySpEL(key, joinPoint) : null;
        } catch (Exception ignored) {
            // A key that cannot be evaluated turns the advice into a plain pass-through, so no
            // entries are deleted.
            return joinPoint.proceed();
        }
        Object result = joinPoint.proceed();
        // 正常执行的
        deleteKeys(cacheEvictAll.value(), keyValue);
        return result;
    }

    /**
     * Binds each argument as a #name variable under its parameter name, so key #id with id 7
     * yields 7. With no parameter names, or with a null result, it returns null, which deleteKeys
     * widens to the whole cache.
     */
    public String generateKeyBySpEL(String spELString, ProceedingJoinPoint joinPoint) {
        final MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        final String[] paramNames = nameDiscoverer.getParameterNames(methodSignature.getMethod());
        if (paramNames == null) {
            return null;
        }
        final Expression expression = spelParser.parseExpression(spELString);
        final StandardEvaluationContext context = new StandardEvaluationContext();
        final Object[] args = joinPoint.getArgs();
        for (int i = 0; i < args.length; i++) {
            context.setVariable(paramNames[i], args[i]);
        }
        Object value = expression.getValue(context);
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    /**
     * Builds a Redis KEYS glob from the optional key prefix, the cache name and "::". With prefix
     * lib:, cache books and key 7 the pattern is lib:books::7, and a blank key gives lib:books::*.
     */
    public void deleteKeys(String cacheValue, String keyValue) {
        String key = cacheValue;
        if (cacheProperties.getRedis().isUseKeyPrefix() && cacheProperties.getRedis().getKeyPrefix() != null) {
            key = cacheProperties.getRedis().getKeyPrefix() + key;
        }
        if (!StringUtils.hasText(keyValue)) {
            keyValue = "*";
        }
        Set<String> keys = redisTemplate.keys(key + "::" + keyValue);
        // The delete call is made only when the pattern matched at least one key.
        if (keys != null && keys.size() > 0) {
            redisTemplate.delete(keys);
        }
    }
}
