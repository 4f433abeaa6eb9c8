/*
 * Exposes CacheService over HTTP and wraps every answer with ResultUtil.makeResult. Enum lists and
 * user tokens come from the service's cached methods. Listing token users and evicting entries
 * call service methods whose bodies do nothing or only throw, so their effect rests on the cache
 * annotations around them.
 */
package com.welsatro.example;

import com.welsatro.library.common.Result;
import com.welsatro.library.common.ResultUtil;
import com.welsatro.library.enums.model.EnumsModel;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CacheController {
    private final CacheService cacheService;

    public CacheController(CacheService cacheService) {
        this.cacheService = cacheService;
    }

    @GetMapping("/enums/{name}")
    public Result<List<EnumsModel>> enums(@PathVariable String name) {
        // Repeated reads of the same name are answered from the enums cache until its one-hour TTL
        // runs out.
        return ResultUtil.makeResult(() -> cacheService.findEnums(name));
    }

    @DeleteMapping("/enums")
    public Result<Boolean> evictEnums() {
        // makeResult takes a lambda that returns a value, so the void eviction is wrapped in one
        // that returns true as the payload.
        return ResultUtil.makeResult(() -> {
            cacheService.evictEnums();
            return true;
        });
    }

    @GetMapping("/tokens/{user}")
    public Result<String> token(@PathVariable String user) {
        return ResultUtil.makeResult(() -> cacheService.token(user));
    }

    @GetMapping("/tokens")
    public Result<List<String>> tokenUsers(@RequestParam(defaultValue = "") String pattern) {
        return ResultUtil.makeResult(() -> cacheService.tokenUsers(pattern));
    }

    @DeleteMapping("/tokens/{user}")
    public Result<Boolean> evictToken(@PathVariable String user) {
        return ResultUtil.makeResult(() -> {
            cacheService.evictToken(user);
            return true;
        });
    }
}
