/*
 * Finds classes under a base package that carry a given annotation, creates one instance of each,
 * and groups those instances by their annotation. The public load methods go through the private
 * TypeFilter overload, which runs the Spring classpath scan. Each candidate is then loaded by name
 * and built through its no-arg constructor. Classes that fail to load or instantiate are logged
 * and skipped.
 */
package com.evdevik.common.util.support;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.TypeFilter;
import org.springframework.util.Assert;

/**
 * 注解引用类扫描器
 *
 */
public final class AnnotationReferenceScaner {


    private static final Logger LOGGER = LoggerFactory.getLogger(AnnotationReferenceScaner.class);

    /**
     * Package scanned by the single-argument public load.
     */
    private static final String DEFAULT_BASE_PACKAGE = "com.evdevik";

    private AnnotationReferenceScaner(){}

    /**
     * 从指定包中读取候选类的bean定义
     *
     * @param typeFilter 类型过滤器
     * @return 符合类型过滤规则的bean定义
     */
    private static Set<BeanDefinition> load(TypeFilter typeFilter,String basePackage) {
        // Passing false turns off the default component filters, so only the include filter added
        // next decides which classes become candidates.
        ClassPathScanningCandidateComponentProvider extensionProvider = new ClassPathScanningCandidateComponentProvider(false);
        extensionProvider.addIncludeFilter(typeFilter);
        return extensionProvider.findCandidateComponents(basePackage);
    }

    /**
     * 使用指定类加载器从指定包中读取候选类的bean定义
     * @param typeFilter {@link TypeFilter}
     * @param basePackage basePackage
     * @param currentClassLoader {@link ClassLoader}
     * @return 符合类型过滤规则的bean定义
     */
    private static Set<BeanDefinition> load(TypeFilter typeFilter,String basePackage,ClassLoader currentClassLoader){
        ClassPathScanningCandidateComponentProvider extensionProvider = new ClassPathScanningCandidateComponentProvider(false);
        // Resources are resolved through the given class loader, so the scan sees that loader's
        // classpath.
        extensionProvider.setResourceLoader(new PathMatchingResourcePatternResolver(currentClassLoader));
        extensionProvider.addIncludeFilter(typeFilter);
        return extensionProvider.findCandidateComponents(basePackage);
    }

    /**
     * 加载com.aistarfish包下指定注解的引用类 拓展点
     *
     * @param annotationClazz 注解类型
     * @return 按注解分组的引用类实例
     */
    public static <A extends  Annotation,T> Map<A, List<T>> load(Class<A> annotationClazz){
        return load(annotationClazz,DEFAULT_BASE_PACKAGE);
    }

    /**
     * 加载指定包下指定注解的引用类 拓展点
     * @param annotationClazz 注解类型
     * @param basePackage 指定扫描包
     * @param <T> 注解引用类的类型
     * @return 按注解分组的引用类实例
     */
    public static <A extends  Annotation,T> Map<A, List<T>> load(Class<A> annotationClazz,String basePackage){
        Assert.notNull(annotationClazz,"传入参数annotationClazz为null");
        // AnnotationTypeFilter also matches meta-annotated classes, but getAnnotation below
        // returns null for those, so they are skipped there.
        Set<BeanDefinition> extensionInstanceBeanDefinitions = load(new AnnotationTypeFilter(annotationClazz),basePackage);
        Map<A, List<T>> dataMap = new HashMap<>();
        if(CollectionUtils.isNotEmpty(extensionInstanceBeanDefinitions)){
            for (BeanDefinition beanDefinition : extensionInstanceBeanDefinitions) {
                // 加载类，并通过无参构造创建实例对象
                String className = beanDefinition.getBeanClassName();
                Class<T> clazz;
                try {
                    // Class.forName uses this class's loader, so a scanned class that this loader
                    // cannot see ends in the catch block.
                    clazz = (Class<T>) Class.forName(className);
                    A currAnnotation = clazz.getAnnotation(annotationClazz);
                    if(currAnnotation == null) {
                        continue;
                    }
                    // Annotations compare by member values, so classes whose annotations have
                    // equal attributes share one list. The list is created before instantiation,
                    // so a class that fails to instantiate can leave an empty list under its key.
                    if(!dataMap.containsKey(currAnnotation)){
                        dataMap.put(currAnnotation,new ArrayList<>());
                    }
                    // This needs an accessible no-arg constructor.
                    T instance = clazz.newInstance();
                    dataMap.get(currAnnotation).add(instance);
                } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                    // Logging instead of rethrowing lets the remaining classes still load.
                    LOGGER.error("注解引用类实例加载失败,annotation="+annotationClazz+"className="+className,e);
                }
            }
        }
        // The map is empty, not null, when nothing matches.
        return dataMap;
    }
}
