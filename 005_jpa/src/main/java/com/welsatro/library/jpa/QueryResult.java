/*
 * Wraps a Blaze-Persistence Querydsl query and runs it as a first row, a count, a list or a page,
 * mapping each entity through the subclass's mapToDto. The sorted list and paging paths go through
 * setOrderBy, which turns Sort parameters into order clauses by reading public fields of Querydsl
 * path objects and then appends the root id ascending. The wrapped query is shared and changed in
 * place, so order clauses added by one call stay for later calls.
 */
package com.welsatro.library.jpa;

import com.blazebit.persistence.PagedList;
import com.blazebit.persistence.querydsl.BlazeJPAQuery;
import com.querydsl.core.JoinExpression;
import com.querydsl.core.JoinType;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Operation;
import com.querydsl.core.types.Ops;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.dsl.ComparableExpressionBase;
import com.querydsl.core.types.dsl.EntityPathBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.util.StringUtils;

public abstract class QueryResult<T, DTO> {

    /**
     * Shared by every call and by the wrapper that result() returns; setOrderBy adds order clauses
     * to it in place.
     */
    private final BlazeJPAQuery<T> jpaQuery;

    public QueryResult(BlazeJPAQuery<T> jpaQuery) {
        this.jpaQuery = jpaQuery;
    }

    /**
     * 由子类提供DTO 转换
     * @param t
     * @return
     */
    protected abstract DTO mapToDto(T t);

    /**
     * 返回第一个结果对象
     *
     * @return
     */
    public Optional<DTO> first() {
        // When there are no rows, fetchFirst gives null, which becomes an empty Optional, and
        // mapToDto is not called.
        return Optional.ofNullable(jpaQuery.fetchFirst())
                .map(this::mapToDto);
    }

    /**
     * 默认返回已查询结果
     * @return
     */
    public QueryResult<T, T> result() {
        // The same query with no mapping, for callers that want the entities themselves.
        return new QueryResult<T, T>(jpaQuery) {
            @Override
            protected T mapToDto(T t) {
                return t;
            }
        };
    }

    /**
     * 返回数量
     *
     * @return
     */
    public long count() {
        return jpaQuery.fetchCount();
    }

    /**
     * 分页查询
     *
     * @param queryParam
     * @return PageList<DTO>
     */
    public PageList<DTO> pagerResult(QueryParam queryParam) {
        // Rows are fetched and paged as entities first and mapped afterwards, so the count and
        // pager pass through unchanged.
        return pageQuery(queryParam).mapTo(this::mapToDto);
    }

    /**
     * 返回列表
     *
     * @return
     */
    public List<DTO> list() {
        return jpaQuery.fetch().stream().map(this::mapToDto).collect(Collectors.toList());
    }

    /**
     * 返回列表并排序
     *
     * @param sortParamList 排序参数
     * @return DTO 列表
     */
    public List<DTO> list(List<QueryParam.Sort> sortParamList) {
        return setOrderBy(sortParamList).fetch().stream().map(this::mapToDto).collect(Collectors.toList());
    }

    /**
     * 分页查询
     *
     * @param queryParam 请求参数
     * @return 结果
     */
    private PageList<T> pageQuery(QueryParam queryParam) {
        if (queryParam.getPager() == null) {
            // With no pager, every row is fetched in sort order and the count is the list size.
            return new PageList<>(setOrderBy(queryParam.getSort()).fetch());
        }

        if (queryParam.isQueryWithCount()) {
            // fetchPage takes an int offset and size, so toIntExact throws ArithmeticException
            // past int range. For example, pageNumber 3 with pageSize 20 fetches from row 40, and
            // the PagedList also carries the total size.
            PagedList<T> result = setOrderBy(queryParam.getSort())
                    .fetchPage(Math.toIntExact(queryParam.getPager().getOffset()),
                            Math.toIntExact(queryParam.getPager().getLimit()));

            return new PageList<>(result, result.getTotalSize(), queryParam.getPager());
        } else {
            // This branch runs a count query before the row query, and a zero count returns an
            // empty page without fetching rows.
            long count = this.count();
            if (count == 0) {
                return new PageList<>(new ArrayList<>(), count, queryParam.getPager());
            }

            // getLimit turns a null pageSize into 0.
            List<T> result = setOrderBy(queryParam.getSort())
                    .offset(queryParam.getPager().getOffset())
                    .limit(queryParam.getPager().getLimit())
                    .fetch();
            return new PageList<>(result, count, queryParam.getPager());

        }
    }

    /**
     * 设置 QueryDSL 的排序
     *
     * @param sortParamList 排序参数
     * @return 设置排序后的查询
     */
    private BlazeJPAQuery<T> setOrderBy(List<QueryParam.Sort> sortParamList) {
        // An existing order wins: the Sort parameters and the id fallback are both skipped, which
        // also keeps repeated calls from stacking clauses.
        if (!jpaQuery.getMetadata().getOrderBy().isEmpty()) {
            return jpaQuery;
        }

        // The root is the first plain from-source (JoinType.DEFAULT). Without one, the query is
        // returned with no order added.
        Expression<?> entity = this.jpaQuery.getMetadata().getJoins().stream()
                .filter(join -> join.getType() == JoinType.DEFAULT)
                .map(JoinExpression::getTarget)
                .findFirst()
                .orElse(null);

        if (entity == null) {
            return jpaQuery;
        }

        // Covers every source, from and joined, so a Sort can name any of them by entity.
        List<Expression<?>> allEntity = this.jpaQuery.getMetadata().getJoins().stream()
                .map(JoinExpression::getTarget)
                .toList();

        if (sortParamList != null && !sortParamList.isEmpty()) {
            List<OrderSpecifier<?>> specifiers = new ArrayList<>();

            Map<String, EntityPathBase<?>> allEntityPath = new HashMap<>();

            if (!allEntity.isEmpty()) {
                // Keys are path variable names; a join with an alias is keyed by its alias. Two
                // sources with the same name make toMap throw IllegalStateException, and a target
                // that is not an EntityPathBase fails the cast.
                allEntityPath = allEntity.stream()
                        .map(target -> target instanceof Operation<?> alias && alias.getOperator() == Ops.ALIAS ? alias.getArg(1) : target)
                        .collect(Collectors.toMap(
                        target -> ((EntityPathBase<?>) target).getMetadata().getName(),
                        target -> (EntityPathBase<?>) target));
            }

            for (QueryParam.Sort sort : sortParamList) {

                // A blank field rejects the whole request, because clauses are only added after
                // the loop.
                if (!StringUtils.hasText(sort.getField())) {
                    throw new RuntimeException("排序参数异常");
                }

                // Without an entity name the field is looked up on the root. A name that matches
                // no source gives null and an exception.
                Object field = entity;

                if (StringUtils.hasText(sort.getEntity())) {
                    field = allEntityPath.get(sort.getEntity());
                }

                if (field == null) {
                    throw new RuntimeException("排序参数异常");
                }

                // Each dot-separated part is read as a public field of the current path object, so
                // "author.name" reads author from the source path and then name from that. A part
                // that is not a public field leaves the current object unchanged and is skipped.
                String[] fieldPath = sort.getField().trim().split("\\.");
                for (String fieldName : fieldPath) {
                    try {
                        field = field.getClass().getField(fieldName).get(field);
                    } catch (Throwable e) {
                        // 忽略不存在的字段
                    }
                }

                // Only when no part matched on the root does field still equal it. Unmatched parts
                // on a named entity leave that entity path, which is not a
                // ComparableExpressionBase and is dropped below.
                if (field == entity) {
                    throw new RuntimeException("排序参数异常");
                }

                OrderSpecifier<?> orderSpecifier = null;

                // Only comparable paths, such as string, number or date paths, become order
                // clauses; any other field is dropped silently.
                if (field instanceof ComparableExpressionBase<?> comparableExpressionBase) {
                    // orderBy is boxed and compared to ASC, so 1 sorts ascending and any other
                    // value, 0 included, sorts descending.
                    if (Objects.equals(sort.getOrderBy(), OrderBy.ASC)) {
                        orderSpecifier = comparableExpressionBase.asc();
                    } else {
                        orderSpecifier = comparableExpressionBase.desc();
                    }
                }

                if (orderSpecifier == null) {
                    continue;
                }

                specifiers.add(orderSpecifier);
            }

            // Clauses follow the Sort list order, so earlier entries take precedence.
            this.jpaQuery.orderBy(specifiers.toArray(OrderSpecifier<?>[]::new));
        }

        // Grouped queries get no id in their order, because id may not be a grouped column.
        if (!jpaQuery.getMetadata().getGroupBy().isEmpty()) {
            return jpaQuery;
        }

        // The root's id field, when it exists and is comparable, closes the order ascending: alone
        // without sort parameters, after them otherwise, so fetchPage gets a unique order.
        try {
            Object field = entity.getClass().getField("id").get(entity);
            if (field instanceof ComparableExpressionBase<?> comparableExpressionBase) {
                this.jpaQuery.orderBy(comparableExpressionBase.asc());
            }
        } catch (Throwable e) {
            // 无 id 字段时不排序
        }
        return jpaQuery;
    }

}
