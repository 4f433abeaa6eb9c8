/*
 * Answers methods marked CacheGetAllKeys with the keys currently stored in a Redis cache, and
 * never runs the method body. The key expression is evaluated against the arguments. findKeys then
 * lists the matching Redis keys and strips the prefix, cache name and "::" from each. The result
 * is shaped to the declared return type. A key expression that fails to evaluate is ignored, so
 * every key of the cache is listed.
 */
package com.welsatro.library.cache.aspect;

import com.welsatro.library.cache.annotations.CacheGetAllKeys;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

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
public class CacheGetAllKeyAspect {
    private final SpelExpressionParser spelParser = new SpelExpressionParser();

    private final DefaultParameterNameDiscoverer nameDiscoverer = new DefaultParameterNameDiscoverer();

    private final CacheProperties cacheProperties;
    private final StringRedisTemplate redisTemplate;

    public CacheGetAllKeyAspect(CacheProperties cacheProperties, StringRedisTemplate redisTemplate) {
        this.cacheProperties = cacheProperties;
        this.redisTemplate = redisTemplate;
    }

    /**
     * The pointcut limits the advice to marked methods returning a List, Set or Collection of
     * String, or a String array. Other marked methods are not advised.
     */
    @Around(value = "@annotation(com.welsatro.library.cache.annotations.CacheGetAllKeys)" + " && (execution(java.util.List<String> *(..))" + " || execution(java.util.Set<String> *(..))" + " || execution(String[] *(..))" + " || execution(java.util.Collection<String> *(..)))")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        final Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        final CacheGetAllKeys cacheGetAllKeys = method.getAnnotation(CacheGetAllKeys.class);
        final String key = cacheGetAllKeys.key();
        String keyValue = null;
        try {
            keyValue = generateKeyBySpEL(key, joinPoint);
        } catch (Exception ignored) {
        }
        final Collection<String> keys = findKeys(cacheGetAllKeys.value(), keyValue);
        Class<?> returnType = method.getReturnType();
        // A List return gets a new ArrayList copy, and a Set or Collection return gets the set
        // from findKeys as is. The remaining case, String[], gets an array. Element order follows
        // the set and is not fixed.
        if (returnType.equals(List.class)) {
            return new ArrayList<>(keys);
        } else if (returnType.equals(Set.class) || returnType.equals(Collection.class)) {
            return keys;
        } else {
            return keys.toArray(new String[0]);
        }
    }

    /**
     * Evaluates the key the same way as the eviction aspect: arguments are bound as #name
     * variables, and a null result means all keys.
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
     * With prefix lib:, cache books and stored keys lib:books::7 and lib:books::9, the pattern
     * lib:books::* matches both and the result is {7, 9}.
     */
    public Set<String> findKeys(String cacheValue, String keyValue) {
        String key = cacheValue;
        if (cacheProperties.getRedis().isUseKeyPrefix() && cacheProperties.getRedis().getKeyPrefix() != null) {
            key = cacheProperties.getRedis().getKeyPrefix() + key;
        }
        if (!StringUtils.hasText(keyValue)) {
            keyValue = "*";
        }
        String prefix = key + "::";
        Set<String> keys = redisTemplate.keys(prefix + keyValue);
        if (keys == null) {
            // A null answer from the template becomes an empty mutable set rather than null.
            return new HashSet<>();
        }
        return keys.stream().map(x -> x.replaceFirst(prefix, "")).collect(Collectors.toSet());
    }
}
